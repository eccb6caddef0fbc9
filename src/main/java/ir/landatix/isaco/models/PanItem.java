/*
 * Stores one masked card entry with an alias, a default flag, a token and its fetch time as an
 * ActiveAndroid row that can also be serialized. The token's last four characters are read as a
 * two-digit Jalali year and a two-digit month. hasValidToken, tokenNeedsUpdate and
 * getTokenTimeDetails each derive expiry from those characters on their own. String fields start
 * as empty strings, so an unset token is caught by TextUtils.isEmpty rather than failing on null.
 */
package ir.landatix.isaco.models;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import shared.app.core.utils.JalaliDateValue;
import shared.app.core.utils.UiUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Table(name = "PanItem")
public class PanItem extends Model implements Serializable {

    @Column(name = "panId")
    private int panId = 0;

    @Column(name = "masked")
    private String masked = "";

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Column(name = "alias")
    private String alias = "";
    @Column(name = "token")
    private String token = "";
    @Column(name = "fetchTime")
    private String fetchTime = "";

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    @Column(name = "isDefault")
    private boolean isDefault = false;

    public PanItem() {
    }

    public String getAlias() {
        return alias;
    }

    public String getFetchTime() {
        return fetchTime;
    }

    public String getMasked() {
        return masked;
    }

    public int getPanId() {
        return panId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns "" when there is no token or when fetchTime does not parse. Otherwise it returns a
     * fixed two-line text: the formatted fetch time, then a newline, then the computed expiry as
     * year/month/day.
     */
    public String getTokenTimeDetails() {

        if (!TextUtils.isEmpty(token)) {
            // Slashes are turned into dashes so fetch times written either way parse with the one
            // pattern.
            String dte = fetchTime.replace("/", "-");
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {

                Date date = formatter.parse(dte);

                String tokenFetchTime = UiUtils.formatDate(date);

                // last four characters of the token hold the expiry year (two digits) and month
                String dateToken = token.substring(token.length() - 4);

                // The token must end in four digits. If it is shorter than four characters,
                // substring throws; if those characters are not digits, parseInt throws. Neither
                // exception is caught here.
                int yearInt = Integer.parseInt(dateToken.substring(0, 2));
                int monthInt = Integer.parseInt(dateToken.substring(2));
                int dayInt;
                // Takes the last day of the expiry month from the Jalali month lengths: 31 for
                // months 1 to 6, 30 for months 7 to 11, and 29 for month 12.
                if (monthInt < 7) {
                    dayInt = 31;
                } else if (monthInt < 12) {
                    dayInt = 30;
                } else {
                    dayInt = 29;
                }

                // The parts are not zero-padded. For a token ending in 0305, yearInt is 3,
                // monthInt is 5 and dayInt is 31, so the text is 3/5/31.
                String validityTime = (yearInt + "/" + monthInt + "/" + dayInt);

                return "\u062a\u0627\u0631\u06cc\u062e \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u0627\u0646\u0647: "+tokenFetchTime+"\n\u062a\u0627\u0631\u06cc\u062e \u0627\u0646\u0642\u0636\u0627\u06cc \u0646\u0634\u0627\u0646\u0647:" + validityTime;

            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }

        } else {
            return "";
        }

    }

    /**
     * Compares the token's two-digit year with the current Jalali year minus 1300. In the same
     * year, the token is valid while its month is at least the current month, so it stays valid
     * through the whole expiry month. A later year is always valid and an earlier one never is.
     * This has the same four-digit-suffix requirement as getTokenTimeDetails.
     */
    public boolean hasValidToken() {

        if (TextUtils.isEmpty(token)) {
            return false;
        }

        int panLength = token.length();
        String dateToken = token.substring(panLength - 4);
        JalaliDateValue currentJalaliDate = new JalaliDateValue(new Date());
        int currentYear = currentJalaliDate.year;
        int currentMonth = currentJalaliDate.month;

        int yearInt = Integer.parseInt(dateToken.substring(0, 2));
        int monthInt = Integer.parseInt(dateToken.substring(2));
        int currentYearTwoDigit = currentYear - 1300;
        if (yearInt == currentYearTwoDigit) {
            return monthInt >= currentMonth;
        } else return yearInt > currentYearTwoDigit;

    }

    /**
     * Returns true only when the token is in the current year, its month has not passed, and fewer
     * than 3 days remain by the day count. An empty token, another year or an earlier month give
     * false.
     */
    public boolean tokenNeedsUpdate() {

        if (TextUtils.isEmpty(token)) {
            return false;
        }

        int panLength = token.length();
        String dateToken = token.substring(panLength - 4);
        JalaliDateValue currentJalaliDate = new JalaliDateValue(new Date());
        int currentYear = currentJalaliDate.year;
        int currentMonth = currentJalaliDate.month;
        int currentDay = currentJalaliDate.day;

        int yearInt = Integer.parseInt(dateToken.substring(0, 2));
        int monthInt = Integer.parseInt(dateToken.substring(2));
        int currentYearTwoDigit = currentYear - 1300;
        if (yearInt == currentYearTwoDigit) {
            if (monthInt >= currentMonth) {
                int dayInt;
                if (monthInt < 7) {
                    dayInt = 31;
                } else if (monthInt < 12) {
                    dayInt = 30;
                } else {
                    dayInt = 29;
                }
                // Subtracts only the day of the month and ignores how many months are left. With
                // token month 9, current month 7 and current day 28, this gives 30 − 28 = 2, and
                // the method returns true.
                int tokenValidityLeft = dayInt - currentDay;
                return tokenValidityLeft < 3;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    public void setFetchTime(String fetchTime) {
        this.fetchTime = fetchTime;
    }


    public void setMasked(String masked) {
        this.masked = masked;
    }


    public void setToken(String token) {
        this.token = token;
    }
}
