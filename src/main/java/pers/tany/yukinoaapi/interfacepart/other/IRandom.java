package pers.tany.yukinoaapi.interfacepart.other;

import java.util.Random;

public interface IRandom
{
    /**
     * 随机创建一串特定长度的字符串
     *
     * @param length 长度
     * @return 字符串
     */
    static String createRandomString(int length)
    {
        String result = "";
        Random random = new Random();
        for (int i = 0; i < length; i++)
        {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "num" : "char";
            if ("char".equalsIgnoreCase(charOrNum))
            {
                int letterBase = random.nextInt(2) % 2 == 0 ? 65 : 97;
                result += (char) (letterBase + random.nextInt(26));
            }
            else
                result += String.valueOf(random.nextInt(10));
        }
        return result;
    }

    /**
     * 获取随机数
     *
     * @param min 最小值（包括）
     * @param max 最大值（包括）
     * @return 随机数
     */
    static int randomNumber(int min, int max)
    {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * 百分比机遇判定（默认九位小数）
     *
     * @param probability 百分比机遇
     * @return 是否成功
     */
    static boolean percentageChance(int probability) {
        return percentageChance(probability, 8);
    }

    /**
     * 百分比机遇判定（默认九位小数）
     *
     * @param probability 百分比机遇
     * @return 是否成功
     */
    static boolean percentageChance(double probability) {
        return percentageChance(probability, 8);
    }

    /**
     * 百分比机遇判定
     *
     * @param probability 百分比机遇
     * @param decimalPlaces 小数位
     * @return 是否成功
     */
    static boolean percentageChance(double probability, int decimalPlaces)
    {
        return (randomNumber(0, 100 * (int) Math.pow(10, decimalPlaces - 1) - 1) <
                (int) (probability * (int) Math.pow(10, decimalPlaces - 1)));
    }

    /**
     * 百分比机遇判定（字符串形式）
     *
     * @param probability 百分比机遇
     * @return 是否成功
     */
    static boolean percentageChance(String probability) {
        return percentageChance(IDouble.percentageNumber(probability,false));
    }
}
