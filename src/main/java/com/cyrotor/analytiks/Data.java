/*
 * Turns Google Analytics query results into small Parcelable holders that dashboard screens read.
 * Each extract method starts from a fresh holder with zeroed counters. It reads each row of string
 * columns by position, parses them as integers and adds or stores them in the holder's fields.
 * When the GaData is null, or its total result count is zero for every extractor but the landscape
 * page-views one, the holder comes back with zeros and null strings. In each holder the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so any new field must
 * be added to both at the same position. extractPortraitChart moves the Calendar it is given
 * forward.
 */
package com.cyrotor.analytiks;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.services.analytics.model.GaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Data {
    static final String TAG = "AnalytiksApp";

    /**
     * Source names are matched as substrings of the row's source column in extractSources, not by
     * equality.
     */
    static final String SOURCE_FACEBOOK = "facebook";
    static final String SOURCE_GOOGLE = "google";
    /**
     * Any source containing this text counts as Twitter, because extractSources tests it before
     * the Google source.
     */
    static final String SOURCE_TWITTER = "t.co";
    
    /**
     * Pageview totals for one profile: today, yesterday up to the current hour, the whole current
     * month, and last month up to the same day and hour as now.
     */
    public static class PageViewsData implements Parcelable {
        public AnalyticsProfiles.ProfileInfo profileInfo; 
        public String profileName;
        public String todayMonthName;
        public String lastMonthName;
        public int pgToday = 0;
        public int pgYesterday = 0;
        public int pgThisMonth = 0;
        public int pgLastMonth = 0;

        
        public PageViewsData() {
            
        }
        /**
         * Reads in the same order as writeToParcel; a mismatch would shift every later value into
         * the wrong field.
         */
        private PageViewsData(Parcel in) {
            profileInfo = in.readParcelable(AnalyticsProfiles.ProfileInfo.class.getClassLoader());
            profileName = in.readString();
            todayMonthName = in.readString();
            lastMonthName = in.readString();
            pgToday = in.readInt();
            pgYesterday = in.readInt();
            pgThisMonth = in.readInt();
            pgLastMonth = in.readInt();
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(profileInfo, 0);
            dest.writeString(profileName);
            dest.writeString(todayMonthName);
            dest.writeString(lastMonthName);
            dest.writeInt(pgToday);
            dest.writeInt(pgYesterday);
            dest.writeInt(pgThisMonth);
            dest.writeInt(pgLastMonth);
        }
        public static final Parcelable.Creator<PageViewsData> CREATOR = new Parcelable.Creator<PageViewsData>() {
            public PageViewsData createFromParcel(Parcel in) {
                return new PageViewsData(in);
            }
            public PageViewsData[] newArray(int size) {
                return new PageViewsData[size];
            }
        };
    }

    /**
     * Expects each row to hold month, day, hour and pageviews, in that order, as integer strings;
     * a non-numeric cell makes Integer.parseInt throw NumberFormatException. One row can add to
     * several totals, for example a row from today also adds to this month.
     */
    @SuppressLint("DefaultLocale")
    public static PageViewsData extractPageviews(GaData gaData, int todayHourNumber, int todayDayNumber,
            int todayMonthNumber, String todayMonthName, int yesterdayDayNumber, int yesterdayMonthNumber,
            int lastMonthNumber, String lastMonthName) {
        PageViewsData pageViewsData = new PageViewsData();
        if (gaData != null && gaData.getTotalResults().intValue() > 0) {
            pageViewsData.todayMonthName = todayMonthName;
            pageViewsData.lastMonthName = lastMonthName;
            // Only filled when there are results, so profileName stays null for an empty or null
            // GaData.
            pageViewsData.profileName = gaData.getProfileInfo().getProfileName();
            // compare last month only up to the same day and hour as now
            int todayHoursFromMonthStart = todayDayNumber * 24 + todayHourNumber;
            for (List<String> row: gaData.getRows()) {
                int rowMonthNumber = Integer.parseInt(row.get(0));
                int rowDayNumber = Integer.parseInt(row.get(1));
                int rowHourNumber = Integer.parseInt(row.get(2));
                int rowPageviews = Integer.parseInt(row.get(3));
                // Matches on day and month only; no year is compared.
                if (todayDayNumber == rowDayNumber && todayMonthNumber == rowMonthNumber) {
                    pageViewsData.pgToday += rowPageviews;
                }
                // Cuts yesterday off at the current hour number, inclusive: at hour 10 it sums
                // yesterday's hours 0 through 10.
                if (rowHourNumber <= todayHourNumber && rowDayNumber == yesterdayDayNumber
                        && rowMonthNumber == yesterdayMonthNumber) {
                    pageViewsData.pgYesterday += rowPageviews;
                }
                // No hour or day cutoff, so every row of the current month counts.
                if (rowMonthNumber == todayMonthNumber) {
                    pageViewsData.pgThisMonth += rowPageviews;
                }
                // With today on day 15 at hour 10, the cutoff is 15*24+10 = 370. A last-month row
                // for day 15 hour 10 gives 370 and is counted, while day 15 hour 11 gives 371 and
                // is left out.
                if (rowDayNumber * 24 + rowHourNumber <= todayHoursFromMonthStart
                        && rowMonthNumber == lastMonthNumber) {
                    pageViewsData.pgLastMonth += rowPageviews;
                }
            }
        }
        return pageViewsData;
    }

    /**
     * Visitor totals for one profile: today, and the whole current month.
     */
    public static class VisitorsData implements Parcelable {
        public AnalyticsProfiles.ProfileInfo profileInfo; 
        public int visitorsToday = 0;
        public int visitorsThisMonth = 0;

        
        public VisitorsData() {
            
        }
        private VisitorsData(Parcel in) {
            profileInfo = in.readParcelable(AnalyticsProfiles.ProfileInfo.class.getClassLoader());
            visitorsToday = in.readInt();
            visitorsThisMonth = in.readInt();
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(profileInfo, 0);
            dest.writeInt(visitorsToday);
            dest.writeInt(visitorsThisMonth);
       }
        public static final Parcelable.Creator<VisitorsData> CREATOR = new Parcelable.Creator<VisitorsData>() {
            public VisitorsData createFromParcel(Parcel in) {
                return new VisitorsData(in);
            }
            public VisitorsData[] newArray(int size) {
                return new VisitorsData[size];
            }
        };
    }

    /**
     * Expects rows of month, day and visitors as integer strings. The other parameters do not take
     * part in the sums.
     */
    @SuppressLint("DefaultLocale")
    public static VisitorsData extractVisitors(GaData gaData, int todayHourNumber, int todayDayNumber,
            int todayMonthNumber, String todayMonthName, int yesterdayDayNumber, int yesterdayMonthNumber,
            int lastMonthNumber, String lastMonthName) {
        VisitorsData visitorsData = new VisitorsData();
        if (gaData != null && gaData.getTotalResults().intValue() > 0) {
            for (List<String> row: gaData.getRows()) {
                int rowMonthNumber = Integer.parseInt(row.get(0));
                int rowDayNumber = Integer.parseInt(row.get(1));
                int rowVisitors = Integer.parseInt(row.get(2));
                // As with pageviews, today is matched by day and month without a year, and the
                // same row also adds to the month total.
                if (todayDayNumber == rowDayNumber && todayMonthNumber == rowMonthNumber) {
                    visitorsData.visitorsToday += rowVisitors;
                }
                if (todayMonthNumber == rowMonthNumber) {
                    visitorsData.visitorsThisMonth += rowVisitors;
                }
            }
        }
        return visitorsData;
    }

    /**
     * Pageviews from Facebook, Google and Twitter referrers, both today and over every row
     * returned.
     */
    public static class SourcesData implements Parcelable {
        public AnalyticsProfiles.ProfileInfo profileInfo; 
        public int pgFacebookToday = 0;
        public int pgGoogleToday = 0;
        public int pgTwitterToday = 0;
        public int pgFacebookMonth = 0;
        public int pgGoogleMonth = 0;
        public int pgTwitterMonth = 0;

        
        public SourcesData() {
            
        }
        private SourcesData(Parcel in) {
            profileInfo = in.readParcelable(AnalyticsProfiles.ProfileInfo.class.getClassLoader());
            pgFacebookToday = in.readInt();
            pgGoogleToday = in.readInt();
            pgTwitterToday = in.readInt();
            pgFacebookMonth = in.readInt();
            pgGoogleMonth = in.readInt();
            pgTwitterMonth = in.readInt();
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(profileInfo, 0);
            dest.writeInt(pgFacebookToday);
            dest.writeInt(pgGoogleToday);
            dest.writeInt(pgTwitterToday);
            dest.writeInt(pgFacebookMonth);
            dest.writeInt(pgGoogleMonth);
            dest.writeInt(pgTwitterMonth);
        }
        public static final Parcelable.Creator<SourcesData> CREATOR = new Parcelable.Creator<SourcesData>() {
            public SourcesData createFromParcel(Parcel in) {
                return new SourcesData(in);
            }
            public SourcesData[] newArray(int size) {
                return new SourcesData[size];
            }
        };
    }

    /**
     * Expects rows of day, source and pageviews; rows carry no month column, so the month totals
     * are the sum over all rows given. Sources matching none of the three names are ignored.
     */
    public static SourcesData extractSources(GaData gaData, int todayDayNumber) {
        SourcesData sourcesData = new SourcesData();
        if (gaData != null && gaData.getTotalResults().intValue() > 0) {
            for (List<String> row: gaData.getRows()) {
                int rowDayNumber = Integer.parseInt(row.get(0));
                String source = row.get(1);
                int rowPageviews = Integer.parseInt(row.get(2));
                // Today is matched on the day number alone.
                if (todayDayNumber == rowDayNumber) {
                    // The else-if order counts each row for at most one network per period. A
                    // source containing both "facebook" and "t.co" counts as Facebook, and one
                    // containing both "t.co" and "google" counts as Twitter.
                    if (source.contains(SOURCE_FACEBOOK)) {
                        sourcesData.pgFacebookToday += rowPageviews;
                    } else if (source.contains(SOURCE_TWITTER)) {
                        sourcesData.pgTwitterToday += rowPageviews;
                    } else if (source.contains(SOURCE_GOOGLE)) {
                        sourcesData.pgGoogleToday += rowPageviews;
                    }
                }
                // Runs for every row regardless of day, with the same precedence as the daily
                // check.
                if (source.contains(SOURCE_FACEBOOK)) {
                    sourcesData.pgFacebookMonth += rowPageviews;
                } else if (source.contains(SOURCE_TWITTER)) {
                    sourcesData.pgTwitterMonth += rowPageviews;
                } else if (source.contains(SOURCE_GOOGLE)) {
                    sourcesData.pgGoogleMonth += rowPageviews;
                }
            }
        }
        return sourcesData;
    }
    
    /**
     * Per-week pageview values for the portrait chart, plus four week labels, each one week after
     * the previous.
     */
    public static class PortraitChartData implements Parcelable {
        public AnalyticsProfiles.ProfileInfo profileInfo; 
        /**
         * Five slots by default, but extractPortraitChart replaces the array with one sized to the
         * row count.
         */
        int pageviewsPerWeek[] = new int[5];
        String fwb;
        String thwb;
        String twb;
        String owb;

        public PortraitChartData() {
            
        }
        private PortraitChartData(Parcel in) {
            profileInfo = in.readParcelable(AnalyticsProfiles.ProfileInfo.class.getClassLoader());
            // createIntArray allocates a new array of the written length, so a resized
            // pageviewsPerWeek survives the round trip.
            pageviewsPerWeek = in.createIntArray();
            fwb = in.readString();
            thwb = in.readString();
            twb = in.readString();
            owb = in.readString();
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(profileInfo, 0);
            dest.writeIntArray(pageviewsPerWeek);
            dest.writeString(fwb);
            dest.writeString(thwb);
            dest.writeString(twb);
            dest.writeString(owb);
        }
        public static final Parcelable.Creator<PortraitChartData> CREATOR = new Parcelable.Creator<PortraitChartData>() {
            public PortraitChartData createFromParcel(Parcel in) {
                return new PortraitChartData(in);
            }
            public PortraitChartData[] newArray(int size) {
                return new PortraitChartData[size];
            }
        };
     }
    
    /**
     * Takes pageviews from column 2 of each row in row order, one slot per row. Builds four labels
     * starting at fourWeeksBack and stepping one week each. The passed Calendar is advanced three
     * weeks in place, so the caller sees it changed.
     */
    @SuppressLint("DefaultLocale")
    public static PortraitChartData extractPortraitChart(GaData gaData,
            Calendar fourWeeksBack) {
        PortraitChartData portraitChartData = new PortraitChartData();
        if (gaData != null && gaData.getTotalResults().intValue() > 0) {
            List<List<String>> rows = gaData.getRows();
            // Sized to the rows so any row count fits.
            portraitChartData.pageviewsPerWeek = new int[rows.size()];
            int currentWeek = 0;
            for (List<String> row: rows) {
                int pageviews = Integer.parseInt(row.get(2));
                portraitChartData.pageviewsPerWeek[currentWeek++] = pageviews;  
           }

            // Two-digit day and abbreviated month name in the device's default locale; the month
            // is upper-cased below.
            SimpleDateFormat shortWeek = new SimpleDateFormat("dd MMM", Locale.getDefault());

            // Each label is wrapped in single quotes in the string itself.
            portraitChartData.fwb = "'" + shortWeek.format(
                    fourWeeksBack.getTime()).toUpperCase() + "'";
            // Adding one WEEK_OF_YEAR moves the date seven days ahead, rolling into the next month
            // or year as needed.
            fourWeeksBack.add(Calendar.WEEK_OF_YEAR, 1);
            portraitChartData.thwb = "'" + shortWeek.format(
                    fourWeeksBack.getTime()).toUpperCase() + "'";
            fourWeeksBack.add(Calendar.WEEK_OF_YEAR, 1);
            portraitChartData.twb = "'" + shortWeek.format(
                    fourWeeksBack.getTime()).toUpperCase() + "'";
            fourWeeksBack.add(Calendar.WEEK_OF_YEAR, 1);
            portraitChartData.owb = "'" + shortWeek.format(
                    fourWeeksBack.getTime()).toUpperCase() + "'";
        }
        return portraitChartData;
    }
    
    /**
     * Ten slots each of pageviews and unique visitors, filled in row order for the landscape left
     * chart.
     */
    public static class LandscapeLeftPageViewsData implements Parcelable {
        public AnalyticsProfiles.ProfileInfo profileInfo; 
        public String websiteName;
        public int pageViews[] = new int[10];
        public int uniques[] = new int[10];
        
        public LandscapeLeftPageViewsData() {
            
        }
        private LandscapeLeftPageViewsData(Parcel in) {
            profileInfo = in.readParcelable(AnalyticsProfiles.ProfileInfo.class.getClassLoader());
            websiteName = in.readString();
            // readIntArray fills the existing array and needs the written length to match it,
            // which holds while both arrays stay at ten.
            in.readIntArray(pageViews);
            in.readIntArray(uniques);
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(profileInfo, 0);
            dest.writeString(websiteName);
            dest.writeIntArray(pageViews);
            dest.writeIntArray(uniques);
        }
        public static final Parcelable.Creator<LandscapeLeftPageViewsData> CREATOR = new Parcelable.Creator<LandscapeLeftPageViewsData>() {
            public LandscapeLeftPageViewsData createFromParcel(Parcel in) {
                return new LandscapeLeftPageViewsData(in);
            }
            public LandscapeLeftPageViewsData[] newArray(int size) {
                return new LandscapeLeftPageViewsData[size];
            }
        };
    }

    /**
     * Reads pageviews from column 2 and uniques from column 3, putting row n into slot n. More
     * than ten rows would run past the arrays and throw. Unlike most extractors it checks only for
     * null before reading rows.
     */
    @SuppressLint("DefaultLocale")
    public static LandscapeLeftPageViewsData extractLandscapeLeftPageViewsChart(GaData gaData) {
        LandscapeLeftPageViewsData landscapeLeftPageViewsData = new LandscapeLeftPageViewsData();
        int currentMonth = 0;
        if (gaData != null) {
            landscapeLeftPageViewsData.websiteName = gaData.getProfileInfo().getProfileName();
            List<List<String>> rows = gaData.getRows();
            for (List<String> row: rows) {
                landscapeLeftPageViewsData.pageViews[currentMonth] = Integer.parseInt(row.get(2));
                landscapeLeftPageViewsData.uniques[currentMonth] = Integer.parseInt(row.get(3));
                currentMonth++;
            }
        }
        return landscapeLeftPageViewsData;
    }
    
    /**
     * Names of up to three social networks and, for each of ten months, a visits value per chosen
     * network. Column k of visits belongs to socialNets entry k.
     */
    public static class LandscapeRightSocialNetsVisitsData implements Parcelable {
        public AnalyticsProfiles.ProfileInfo profileInfo; 
        public String websiteName;
        public List<String> socialNets = new ArrayList<String>();
        public int visits[][] = new int[10][3];
        
        public LandscapeRightSocialNetsVisitsData() {
            
        }
        private LandscapeRightSocialNetsVisitsData(Parcel in) {
            profileInfo = in.readParcelable(AnalyticsProfiles.ProfileInfo.class.getClassLoader());
            websiteName = in.readString();
            // readStringList appends to the list, which is still empty at this point.
            in.readStringList(socialNets);
            // Ten rows of three values, read with the same loop count the writer uses.
            for (int month = 0; month < 10; month++) {
                in.readIntArray(visits[month]);
            }
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(profileInfo, 0);
            dest.writeString(websiteName);
            dest.writeStringList(socialNets);
            for (int month = 0; month < 10; month++) {
                dest.writeIntArray(visits[month]);
            }
        }
        public static final Parcelable.Creator<LandscapeRightSocialNetsVisitsData> CREATOR = new Parcelable.Creator<LandscapeRightSocialNetsVisitsData>() {
            public LandscapeRightSocialNetsVisitsData createFromParcel(Parcel in) {
                return new LandscapeRightSocialNetsVisitsData(in);
            }
            public LandscapeRightSocialNetsVisitsData[] newArray(int size) {
                return new LandscapeRightSocialNetsVisitsData[size];
            }
        };
    }

    /**
     * Expects rows of year, month (1 to 12), network name and visits. First it picks the networks
     * with the highest total visits, then it places each chosen network's rows into the month
     * grid.
     */
    @SuppressLint("DefaultLocale")
    public static LandscapeRightSocialNetsVisitsData extractLandscapeRightSocialNetsVisitsChart(GaData gaData) {
        LandscapeRightSocialNetsVisitsData landscapeRightSocialNetsVisitsData = new LandscapeRightSocialNetsVisitsData();
        if (gaData != null && gaData.getTotalResults().intValue() > 0) {
            landscapeRightSocialNetsVisitsData.websiteName = gaData.getProfileInfo().getProfileName();
            
            // find the most popular networks
            Hashtable<String, Integer> socialNetVisitsTable = new Hashtable<String, Integer>();
            // Sums visits per network across all rows and months.
            for (List<String> row: gaData.getRows()) {
                String snn = row.get(2);
                Integer visitsOld = socialNetVisitsTable.get(snn);
                if (visitsOld == null) {
                    visitsOld = 0;
                }
                int visits = visitsOld.intValue() + Integer.parseInt(row.get(3));
                socialNetVisitsTable.put(snn, visits);
            }
            // The reversed comparator makes iteration run from highest total to lowest. Totals are
            // the keys, so two networks with equal totals share one key, and the one put later
            // replaces the other.
            SortedMap<Integer, String> socialNetVisitsSorted = new TreeMap<Integer, String>(new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return rhs.compareTo(lhs);
                }
            });
            for (String snn: socialNetVisitsTable.keySet()) {
                socialNetVisitsSorted.put(socialNetVisitsTable.get(snn), snn);
            }
            int snc = 0;
            for (Map.Entry<Integer, String> a: socialNetVisitsSorted.entrySet()) {
                // "(not set)" is skipped and does not use up one of the three places.
                if (a.getValue().equals("(not set)")) {
                    continue;
                }
                landscapeRightSocialNetsVisitsData.socialNets.add(a.getValue());
                snc++;
                if (snc == 3) {
                    break;
                }
            }
            // Calendar.MONTH is zero-based, hence the +1 before comparing it with the row's month.
            Calendar now = Calendar.getInstance();
            // In mid-year, with the current month at 6, a row for month 3 of this year gets 9 - 0
            // - 3 = 6. A row for month 12 of last year gets 9 - 12 + 6 = 3. Rows more than nine
            // months back give a negative index and would throw.
            for (List<String> row: gaData.getRows()) {
                String snn = row.get(2);
                // the row's month within the chart: nine months back is 0, the current month is 9
                int month = 9 - (now.get(Calendar.YEAR) - Integer.parseInt(row.get(0))) * 12
                        - (now.get(Calendar.MONTH) + 1 - Integer.parseInt(row.get(1)));
                if (landscapeRightSocialNetsVisitsData.socialNets.contains(snn)) {
                    // The matching column is the network's rank position in socialNets.
                    for (int socialNetsCounter = 0; socialNetsCounter < landscapeRightSocialNetsVisitsData.socialNets.size(); socialNetsCounter++) {
                        if (landscapeRightSocialNetsVisitsData.socialNets.
                                get(socialNetsCounter) != null &&
                                snn.equals(landscapeRightSocialNetsVisitsData.
                                        socialNets.get(socialNetsCounter))) {
                            // Assigns rather than adds, so a later row for the same network and
                            // month replaces an earlier one.
                            landscapeRightSocialNetsVisitsData.
                                visits[month][socialNetsCounter] =
                                Integer.parseInt(row.get(3));
                        }
                    }
                }
            }
        }
        return landscapeRightSocialNetsVisitsData;
    }
}
