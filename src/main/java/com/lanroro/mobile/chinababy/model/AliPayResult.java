package com.lanroro.mobile.chinababy.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the status out of the Alipay result string
 * "resultStatus={9000};memo={...};result={...}".
 */
public class AliPayResult {

    /**
     * [^}]* stops at the first closing brace: "resultStatus={9000};memo={}" gives "9000".
     */
    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    private String resultStatus = "";

    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = STATUS.matcher(rawResult);
        // find, not matches, so the field may sit anywhere in the string.
        if (matcher.find()) {
            resultStatus = matcher.group(1).trim();
        }
    }

    // never null; "" when the string could not be parsed
    public String getResultStatus() {
        return resultStatus;
    }
}
