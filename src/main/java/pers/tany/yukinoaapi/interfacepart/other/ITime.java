/*
 * Calendar and cooldown helpers based on the current system time. getMonthDay gives month lengths
 * using Gregorian leap rules. The getTime overloads add minutes, hours and days to now, carrying
 * by hand into later months and years; getDay does the same carrying without a calendar.
 * serializationTime stores a future LocalDateTime as ISO text, and deserializationTime compares
 * that text with now. Shorter overloads pass 0 for the units they omit.
 */
package pers.tany.yukinoaapi.interfacepart.other;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * 时间接口
 */
public interface ITime {

    /**
     * 获取本月月份天数
     */
    static int getMonthDay(){
        SimpleDateFormat oldSdf=new SimpleDateFormat("yyyy:MM");
        String timeGroup = oldSdf.format(new Date());
        // In the "yyyy:MM" text, index 1 after splitting is the month and index 0 the year;
        // parseInt drops the zero padding.
        return getMonthDay(Integer.parseInt(timeGroup.split(":")[1]),Integer.parseInt(timeGroup.split(":")[0]));
    }

    /**
     * 获取其他月月份天数
     */
    static int getMonthDay(int nowMonth){
        SimpleDateFormat oldSdf=new SimpleDateFormat("yyyy:MM");
        String timeGroup = oldSdf.format(new Date());
        return getMonthDay(nowMonth,Integer.parseInt(timeGroup.split(":")[0]));
    }

    /**
     * 获取其他月月份天数
     */
    static int getMonthDay(int nowMonth,int nowYear){
        int monthDay;
        // Every value not listed here and not 2 gets 30, including values outside 1–12.
        if (nowMonth==1||nowMonth==3||nowMonth==5||nowMonth==7||nowMonth==8||nowMonth==10||nowMonth==12){//大月
            monthDay=31;
        }else if (nowMonth==2){
            // A year is leap when divisible by 4 but not by 100, or when divisible by 400, so a
            // century year gets 28 unless it is divisible by 400.
            monthDay=(nowYear%4==0&&nowYear%100!=0)||nowYear%400==0?29:28;
        }else {
            monthDay=30;
        }
        return monthDay;
    }

    /**
     * 获取精确年月日时分的时间
     */
    static String getNowString(){
        SimpleDateFormat oldSdf=new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        String timeGroup = oldSdf.format(new Date());
        int nowYear = Integer.parseInt(timeGroup.split(":")[0]);
        int nowMonth = Integer.parseInt(timeGroup.split(":")[1]);
        int nowDay = Integer.parseInt(timeGroup.split(":")[2]);
        int nowHour = Integer.parseInt(timeGroup.split(":")[3]);
        int nowMinute = Integer.parseInt(timeGroup.split(":")[4]);
        // Fields are rejoined without zero padding, so minute 05 appears as 5.
        return nowYear+":"+nowMonth+":"+nowDay+":"+nowHour+":"+nowMinute;
    }

    /**
     * 获取本地化年月日时分的时间
     */
    static String getNowTimeString(){
        SimpleDateFormat oldSdf=new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        String timeGroup = oldSdf.format(new Date());
        int nowYear = Integer.parseInt(timeGroup.split(":")[0]);
        int nowMonth = Integer.parseInt(timeGroup.split(":")[1]);
        int nowDay = Integer.parseInt(timeGroup.split(":")[2]);
        int nowHour = Integer.parseInt(timeGroup.split(":")[3]);
        int nowMinute = Integer.parseInt(timeGroup.split(":")[4]);
        return nowYear+"年"+nowMonth+"月"+nowDay+"日"+nowHour+"时"+nowMinute+"分";
    }

    /**
     * 获取总时长时间冷却结束的具体时间
     */
    static String getTime(int m){
        return getTime(m,0,0);
    }

    /**
     * 获取总时长日期冷却结束的具体时间
     */
    static String getTime(int m,int h){
        return getTime(m,h,0);
    }

    /**
     * 获取总时长日期冷却结束的具体时间
     */
    static String getTime(int m,int h,int d){
        SimpleDateFormat oldSdf=new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        String timeGroup = oldSdf.format(new Date());

        int nowYear = Integer.parseInt(timeGroup.split(":")[0]);
        int nowMonth = Integer.parseInt(timeGroup.split(":")[1]);
        int nowDay = Integer.parseInt(timeGroup.split(":")[2]);
        int nowHour = Integer.parseInt(timeGroup.split(":")[3]);
        int nowMinute = Integer.parseInt(timeGroup.split(":")[4]);

        int monthday = ITime.getMonthDay();

        // Carries run from minute to hour to day. With the current minute at 50 and m = 20, minute
        // becomes 70, so hour gains 1 and minute becomes 10.
        int minute=m+nowMinute;
        int hour=h+nowHour;
        int day=d+nowDay;
        int month=nowMonth;
        int year=nowYear;
        if (minute>=60){
            hour+=(minute/60);
            minute=minute%60;
        }
        if (hour>=24){
            day+=(hour/24);
            hour=hour%24;
        }
        // Overflowing days are walked month by month. In a 30-day month, day 32 minus 30 leaves 2;
        // month advances once and monthday becomes the next month's length. Since 2 fits, the
        // result is day 2. A remainder exactly equal to a month's length stops with day set to
        // that length.
        if (day>monthday){
            int walkMonth=month;
            int walkYear=year;
            int walkDay=day;
            boolean first=true;
            while (true){
                if (walkDay-monthday<=0){
                    day=walkDay;
                    if (walkDay-monthday==0){
                        break;
                    }
                    if (first){
                        month++;
                    }
                    break;
                }
                first=false;
                month++;
                walkDay-=monthday;
                walkMonth++;
                if (walkMonth>12){
                    walkMonth=1;
                    walkYear++;
                }
                // walkMonth and walkYear track the month being entered, so the next subtraction uses
                // that month's length, including February of a rolled-over year.
                monthday = ITime.getMonthDay(walkMonth,walkYear);
            }
        }
        // Months past December roll into years, e.g. month 13 becomes month 1 of the next year and
        // month 24 becomes month 12 of that year.
        if (month>12){
            year+=((month-1)/12);
            month=(month-1)%12+1;
        }
        return year+":"+month+":"+day+":"+hour+":"+minute;
    }

    /**
     * 获取总时长日期冷却结束的时间
     */
    static String getDay(int m){
        return getDay(m,0,0);
    }

    /**
     * 获取总时长日期冷却结束的时间
     */
    static String getDay(int m,int h){
        return getDay(m,h,0);
    }

    /**
     * 获取总时长日期冷却结束的时间
     */
    static String getDay(int m,int h,int d){
        int minute=m;
        int hour=h;
        int day=d;
        // This is the same carrying as getTime but relative to zero, so m = 90 gives "0:1:30" as
        // days:hours:minutes.
        if (minute>=60){
            hour+=(minute/60);
            minute=minute%60;
        }
        if (hour>=24){
            day+=(hour/24);
            hour=hour%24;
        }
        return day+":"+hour+":"+minute;
    }

    /**
     * 被序列化的时间
     */
    static String serializationTime(long second){
        return serializationTime(second,0,0,0);
    }

    /**
     * 被序列化的时间
     */
    static String serializationTime(long second,long minute){
        return serializationTime(second,minute,0,0);
    }

    /**
     * 被序列化的时间
     */
    static String serializationTime(long second,long minute,long hour){
        return serializationTime(second,minute,hour,0);
    }

    /**
     * 被序列化的时间
     */
    static String serializationTime(long second,long minute,long hour,long day){
        return LocalDateTime.now().plusSeconds(second).plusMinutes(minute).plusHours(hour).plusDays(day).toString();
    }

    /**
     * 被反序列化的时间
     */
    static boolean deserializationTime(String timeString){
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = LocalDateTime.parse(timeString);
        // Returns true while the stored time is now or later, i.e. the cooldown has not yet
        // elapsed. LocalDateTime.parse throws if the text is not in ISO form.
        return Duration.between(now, next).getSeconds() >= 0L;
    }
}
