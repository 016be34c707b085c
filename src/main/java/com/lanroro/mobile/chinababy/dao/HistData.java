/*
 * Holds one history record of step, sleep, ultraviolet, temperature, calorie and flag readings
 * with a time, stored and loaded by HistDataDao. The getValue methods derive display values from
 * the raw fields. The ultraviolet reading becomes a level from 1 to 5 with matching Chinese
 * evaluation and advice text, temperature is kept in tenths of a degree, and sleep maps to an
 * evaluation code. The static FAKE_DATA flag makes several getters return random numbers instead.
 * HistDataDao.bindValues reads through getDatastep and getDatacalorie, so the flag also changes
 * what is written.
 */
package com.lanroro.mobile.chinababy.dao;

/**
 * Entity mapped to table HIST_DATA.
 */
public class HistData {
	
	

    private Long id;
    private Long datausertime;
    private Integer datastep;
    private Integer datasleep;
    private Integer datautral;
    private Integer datatemperature;
    private Integer datacalorie;
    private Integer dataflag;    

    
    /**
     * Static and mutable, so it applies to every instance at once; when true, getDatastep,
     * getDatacalorie, getValueTemperature, getValueUltraViolet and getValueSleep ignore stored
     * fields.
     */
    public static boolean	FAKE_DATA		= false;
    
    public static final int   SLEEP_STATUS_INVALID	= 0;
	public static final int   SLEEP_STATUS_ACTIVE	= 1;
	public static final int   SLEEP_STATUS_SHALLOW	= 2;
	public static final int   SLEEP_STATUS_DEEP		= 3;  
    
    /**
     * Sets sleep to 255, which getValueSleepEval maps to 1; all other fields stay null.
     */
    public HistData() {
    	
    	this.datasleep = 255;
    }

    /**
     * Leaves datasleep null, so getValueSleep and getValueSleepEval throw NullPointerException
     * when unboxing unless it is set later.
     */
    public HistData(Long id) {
        this.id = id;
    }

    public HistData(Long id, Long datausertime, Integer datastep, Integer datasleep, Integer datautral, Integer datatemperature, Integer datacalorie, Integer dataflag) {
        this.id = id;
        this.datausertime = datausertime;
        this.datastep = datastep;
        this.datasleep = datasleep;
        this.datautral = datautral;
        this.datatemperature = datatemperature;
        this.datacalorie = datacalorie;
        this.dataflag = dataflag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDatausertime() {
        return datausertime;
    }

    public void setDatausertime(Long datausertime) {
        this.datausertime = datausertime;
    }

    public Integer getDatastep() {
    	// Random whole number from 0 up to 5999.
    	if(FAKE_DATA)
			  		return (int) (0+Math.random()*(6000-0));
        return datastep;
    }

    public void setDatastep(Integer datastep) {
        this.datastep = datastep;
    }

    public Integer getDatasleep() {
        return datasleep;
    }

    public void setDatasleep(Integer datasleep) {
        this.datasleep = datasleep;
    }

    public Integer getDatautral() {
        return datautral;
    }

    public void setDatautral(Integer datautral) {
        this.datautral = datautral;
    }

    public Integer getDatatemperature() {
        return datatemperature;
    }

    public void setDatatemperature(Integer datatemperature) {
        this.datatemperature = datatemperature;
    }

    public Integer getDatacalorie() {
    	// Random whole number from 0 up to 19.
    	if(FAKE_DATA)
	  		return (int) (0+Math.random()*(20-0));
        return datacalorie;
    }

    public void setDatacalorie(Integer datacalorie) {
        this.datacalorie = datacalorie;
    }

    public Integer getDataflag() {
        return dataflag;
    }

    public void setDataflag(Integer dataflag) {
        this.dataflag = dataflag;
    }

	/**
	 * Stored value is tenths of a degree: 365 gives 36.5f; fake mode yields a value just above
	 * 36.4 up to 37. A null temperature throws on intValue.
	 */
	public float getValueTemperature() {
		if(FAKE_DATA){
			return (float) (37+Math.random()*(-0.6));
		}
		return getDatatemperature().intValue()/10.0f;
	}
	/**
	 * Raw to level: below 3 gives 1, 3 to 4 gives 2, 5 to 6 gives 3, 7 to 9 gives 4, 10 or more
	 * gives 5; a raw 6 gives level 3. Fake raw values 0 to 7 reach levels 1 to 4 only.
	 */
	public int getValueUltraViolet(){
		int res_ultraviolet = 0;
		if(FAKE_DATA){
			res_ultraviolet = (int) (0+Math.random()*(8-0));
		}else{
			res_ultraviolet = getDatautral();
		}
		
		int level = 5;
		if (res_ultraviolet < 3) {
			level = 1;
		}else if(res_ultraviolet <5){
			level = 2;
		}else if(res_ultraviolet <7){
			level = 3;
		}else if(res_ultraviolet <10){
			level = 4;
		}else{
			level = 5;
		}
		return level;
	}
	
	/**
	 * eval stays empty only for a level outside 1 to 5, which getValueUltraViolet does not return.
	 */
	public String getValueUltraVioletEval(){
		int level = getValueUltraViolet();
		String eval = "";
		switch(level){
		case 1:
			eval = "安全";
			break;
		case 2:
			eval = "正常";
			break;
		case 3:
			eval = "中等";
			break;
		case 4:
			eval = "较强";
			break;
		case 5:
			eval = "有害";			
			break;
		}
		return eval;
		
	}
	/**
	 * Computes the level again, so in fake mode its advice can disagree with
	 * getValueUltraVioletEval on the same object.
	 */
	public String getValueUltraVioletSuggest(){
		int level = getValueUltraViolet();
		String eval = "";
		switch(level){
		case 1:
			eval = "适宜外出";
			break;
		case 2:
			eval = "佩戴太阳镜";
			break;
		case 3:
			eval = "涂擦防晒霜";
			break;
		case 4:
			eval = "带在遮阴处";
			break;
		case 5:
			eval = "避免外出";			
			break;
		}
		return eval;
		
	}

	/**
	 * In fake mode a random 0 gives 0, and 1 or 2 gives 255; otherwise the stored value is
	 * unboxed.
	 */
	public int getValueSleep() {
		int val = 0;
		if(FAKE_DATA){
			val = (int) (0+Math.random()*(3-0));
			if (val > 6) {
				val = 0x96;
			} else if (val < 1) {
				val = 0;
			} else {
				val = 255;
			}
		}else{
			val =getDatasleep();
		}
		return val;
	}
	/**
	 * Unboxes getDatastep, so a null step throws NullPointerException; in fake mode the value is
	 * random.
	 */
	public int getValeStep(){
		return getDatastep();
	}

	/**
	 * 1 or below gives 3, 255 or above gives 1, anything between gives 2; 0 gives 3, 100 gives 2,
	 * 255 gives 1. getValueSleep is called twice, so fake mode can compare two different random
	 * values.
	 */
	public int getValueSleepEval() {
		int res = 2;
		if(getValueSleep()<=1){
			res=3;
		}
		else if(getValueSleep()>=255){
			res=1;
		}
		return res;
	}
	

    
    
}
