/*
 * Shows the lesson tags as list rows of three cells each, under a fixed title bar and above a
 * footer. Tag names, icon resource ids and tag ids all come from LessonTagPresenter. The presenter
 * is created in onCreate and receives the start, stop, resume and pause events. Each row maps its
 * position to three consecutive tag indexes and hides cells past the end of the tag list. Each
 * shown cell gets a click listener that passes its tag id to the presenter's gotoTagList. The
 * factory stores two string arguments, which onCreate copies into fields.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.presenter.LessonTagPresenter;

/**
 * Shows the lesson tags, three per row.
 * Use the {@link LessonTagFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LessonTagFragment extends Fragment implements ILessonTagFragment{
	private ListView list;
	private LessonTagAdapter adpter;
	private LayoutInflater mInflater;

	private LessonTagPresenter presenter;

	/**
	 * Inflated in onCreateView. initTitle and initView look up their views inside it, so both run
	 * only after it exists.
	 */
	private View rootView;
	private CommonTitleBar mTitleBar;
	private View mFootView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

	@Override
	public Activity getActivityForView() {
		return getActivity();
	}

	/**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LessonTagFragment.
     */
    public static LessonTagFragment newInstance(String param1, String param2) {
		// The arguments go into a Bundle set on the fragment, so the system keeps them when it
		// recreates the fragment.
		LessonTagFragment fragment = new LessonTagFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public LessonTagFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
		// The row inflater and the presenter are both created here, before onStart first forwards
		// to the presenter.
		mInflater=LayoutInflater.from(getActivity());
		setPresenter(this);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_lesson_tag, container, false);
		mFootView=inflater.inflate(R.layout.foot_layout, null, false);
		initTitle();
		initView();
        return rootView;
    }
	private void initView(){
		list=(ListView) rootView.findViewById(R.id.list);
		list.setItemsCanFocus(false);
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		list.addFooterView(mFootView);
		adpter=new LessonTagAdapter();
		list.setAdapter(adpter);
	}
	private void initTitle(){
		mTitleBar=(CommonTitleBar) rootView.findViewById(R.id.title_bar);
		// White title text at size 15 on a red bar.
		mTitleBar.setTitlte("家长课堂", Color.WHITE, 15);
		mTitleBar.setBg(R.color.red);
	}
	private void setPresenter(ILessonTagFragment iLessonTagFragment) {
		presenter=new LessonTagPresenter(iLessonTagFragment);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		presenter.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
		presenter.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
		presenter.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		presenter.onPuse();
	}

	public class ViewHolder{
		public View layout1,layout2,layout3;
		public ImageView tagImage1,tagImage2,tagImage3;
		public TextView tapText1,tapText2,tapText3;
	}
	/**
	 * Stores a tag id, not a list index. Each bind of a row rewrites it, so a cell in a recycled
	 * row opens the tag it now shows.
	 */
	private class ItemOnClick implements View.OnClickListener {
      int tagId;
      @Override
      public void onClick(View view) {
              
             presenter.gotoTagList(tagId);
      	
      }

      public void setItem(int item) {
    	  tagId = item ;
      }
	}
	
	class LessonTagAdapter extends BaseAdapter{
		// One row holds three tags
		@Override
		public int getCount() {
			// Rows equal the tag count divided by three, rounded up. For example, 7 tags give
			// 7/3+1 = 3 rows, 6 tags give 2 rows and no tags give 0 rows.
			return presenter.getSize()%3==0?presenter.getSize()/3:presenter.getSize()/3+1;
		}
	
		@Override
		public Object getItem(int position) {
			return presenter.getTag(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ItemOnClick onClick1 = null,onClick2 = null,onClick3=null;
			// Each row has three listeners, one per cell. They are kept as keyed tags under the
			// cell layouts' resource ids so a recycled row gets them back.
			if (convertView == null) {
				onClick1=new ItemOnClick();
				onClick2=new ItemOnClick();
				onClick3=new ItemOnClick();
				convertView = mInflater.inflate(R.layout.lesson_tag_item, null);
				ViewHolder layoutHolder=new ViewHolder();
				layoutHolder.layout1=convertView.findViewById(R.id.l1);
				layoutHolder.tagImage1=(ImageView) convertView.findViewById(R.id.pic1);
				layoutHolder.tapText1=(TextView)convertView.findViewById(R.id.text1);
				layoutHolder.layout2=convertView.findViewById(R.id.l2);
				layoutHolder.tagImage2=(ImageView) convertView.findViewById(R.id.pic2);
				layoutHolder.tapText2=(TextView)convertView.findViewById(R.id.text2);
				layoutHolder.layout3=convertView.findViewById(R.id.l3);
				layoutHolder.tagImage3=(ImageView) convertView.findViewById(R.id.pic3);
				layoutHolder.tapText3=(TextView)convertView.findViewById(R.id.text3);
				
				layoutHolder.layout1.setOnClickListener(onClick1);
				layoutHolder.layout2.setOnClickListener(onClick2);
				layoutHolder.layout3.setOnClickListener(onClick3);
				
				convertView.setTag(layoutHolder);
				convertView.setTag(layoutHolder.layout1.getId(),onClick1);
				convertView.setTag(layoutHolder.layout2.getId(),onClick2);
				convertView.setTag(layoutHolder.layout3.getId(),onClick3);
			}
			ViewHolder holder=(ViewHolder) convertView.getTag();
			onClick1 = (ItemOnClick) convertView.getTag(holder.layout1.getId());
			onClick2 = (ItemOnClick) convertView.getTag(holder.layout2.getId());
			onClick3 = (ItemOnClick) convertView.getTag(holder.layout3.getId());
			
			// The first cell is always filled, because getCount creates a row only when index
			// position*3 is below the tag count. Visibility is reset because a recycled row may
			// come from a partly filled last row.
			holder.layout1.setVisibility(View.VISIBLE);
			holder.tapText1.setText(presenter.getTag(position*3).tagName);
			// tagIconId is a drawable resource id, resolved through the fragment's resources.
			holder.tagImage1.setImageDrawable(getResources().getDrawable(presenter.getTag(position*3).tagIconId));
			onClick1.setItem(presenter.getTag(position*3).tagId);
			// Cells two and three are filled only when their index is below the tag count. With 7
			// tags, row 2 shows tag 6, and indexes 7 and 8 are out of range, so both cells turn
			// INVISIBLE. That keeps their width, so cell one stays in its column.
			int kay2=position*3+1;
			if(kay2<presenter.getSize()){
				holder.layout2.setVisibility(View.VISIBLE);
				holder.tapText2.setText(presenter.getTag(kay2).tagName);
				holder.tagImage2.setImageDrawable(getResources().getDrawable(presenter.getTag(kay2).tagIconId));
				onClick2.setItem(presenter.getTag(kay2).tagId);
			}else{
				holder.layout2.setVisibility(View.INVISIBLE);
			}
			int kay3=position*3+2;
			if(kay3<presenter.getSize()){
				holder.layout3.setVisibility(View.VISIBLE);
				holder.tapText3.setText(presenter.getTag(kay3).tagName);
				holder.tagImage3.setImageDrawable(getResources().getDrawable(presenter.getTag(kay3).tagIconId));
				onClick3.setItem(presenter.getTag(kay3).tagId);
			}else{
				holder.layout3.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
