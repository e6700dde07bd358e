/*
 * Rounds doubles by formatting them and parsing the text back, and converts percent text to a
 * number.
 */
package pers.tany.yukinoaapi.interfacepart.other;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * double接口
 */
public interface IDouble {

    /**
     * 将输入的double简化至X位小数
     */
    static double shortenDouble(double number,int length){
        // The pattern gets one '#' per place, e.g. 2 gives "#.##", so 3.14159 becomes "3.14" and
        // then 3.14.
        String bufferFormat = "#.";
        for (int i = 0; i < length; i++) {
            bufferFormat=bufferFormat+"#";
        }

        // The format's symbols are fixed to a '.' decimal point, which parseDouble reads, whatever
        // the default locale.
        DecimalFormat decimalFormat=new DecimalFormat(bufferFormat, DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.parseDouble(decimalFormat.format(number));
    }

    /**
     * 将文本中的百分比转为数字
     */
    static double percentageNumber(String percentage) {
        return IDouble.percentageNumber(percentage,true);
    }

    /**
     * 将文本中的百分比转为数字
     */
    static double percentageNumber(String percentage,boolean except) {
        // With except true, "50%" gives 50 then 0.5; dividing by 100 always terminates, so divide
        // needs no scale.
        return except?BigDecimal.valueOf(Double.parseDouble(percentage.replace("%","")))
                .divide(new BigDecimal(100)).doubleValue():Double.parseDouble(percentage.replace("%",""));
    }
}
