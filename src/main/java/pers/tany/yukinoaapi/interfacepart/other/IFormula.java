/*
 * Evaluates arithmetic and comparison formulas given as text. Each entry point trims the input and
 * checks its own result cache, keyed by the trimmed text. It then tries a JavaScript ScriptEngine,
 * and when that yields null it falls back to a hand-written recursive-descent parser. The engine
 * is held per thread in ENGINE_CACHE, while both result caches are shared by all threads.
 */
package pers.tany.yukinoaapi.interfacepart.other;

import java.util.concurrent.ConcurrentHashMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * 功能: 公式接口
 * 
 * 技术原理:
 * 该接口先执行预处理,清理无效字符(空格等)
 * 该接口先使用js脚本引擎处理,如果引擎不可用,则执行自行实现的计算器解决方案
*/
@SuppressWarnings("unused")
public interface IFormula {

    // js脚本引擎缓存,使用ThreadLocal确保线程安全
    ThreadLocal<ScriptEngine> ENGINE_CACHE = new ThreadLocal<>();

    // 数值计算结果缓存,使用ConcurrentHashMap确保线程安全
    ConcurrentHashMap<String, Double> RESULT_CACHE = new ConcurrentHashMap<>(64);

    // 布尔表达式缓存,使用ConcurrentHashMap确保线程安全
    ConcurrentHashMap<String, Boolean> BOOLEAN_CACHE = new ConcurrentHashMap<>(64);

    // 缓存最大上限
    int MAX_CACHE_SIZE = 256;

    /**
     * 获取公式的值
     * 优先使用js脚本引擎执行,如果引擎不可用,则执行自行实现的计算器解决方案
     */
    static double numericalFormula(String formula) {

        // Null, empty or blank input returns 0 without touching the caches or the engine.
        if (formula==null||formula.isEmpty())return 0;

        String trimmedFormula = formula.trim();

        if (trimmedFormula.isEmpty())return 0;

        // 检查缓存
        Double cachedResult = RESULT_CACHE.get(trimmedFormula);
        if (cachedResult != null) return cachedResult;

        double result;
        // Null means the formula failed the character check, no engine was found or the engine
        // threw ScriptException; each case falls through to the own parser.
        Double scriptEngineResult = evaluateWithScriptEngine(trimmedFormula);
        if (scriptEngineResult != null) {
            result = scriptEngineResult;
            cacheResult(trimmedFormula,result);
            return result;
        }else{
            try{
                // 使用自行实现的计算器处理公式
                result = evaluateExpression(trimmedFormula);
                cacheResult(trimmedFormula,result);
                return result;
            }catch (Exception e){
                // Parser failures, such as a letter where a number is expected, are printed and
                // return 0, which is not cached.
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * 缓存结果,如果缓存大小未超过上限
     */
    static void cacheResult(String formula,double result){
        // Once 256 entries exist, new formulas are still computed but no longer stored; existing
        // entries stay until clearCache.
        if (RESULT_CACHE.size()<MAX_CACHE_SIZE)RESULT_CACHE.put(formula, result);
    }

    /**
     * 判断公式是否成立
     * 优先使用js脚本引擎执行,如果引擎不可用,则执行自行实现的计算器解决方案
     */
    static boolean judgmentFormula(String formula) {
        if (formula==null||formula.isEmpty())return false;

        String trimmedFormula = formula.trim();

        if (trimmedFormula.isEmpty())return false;

        // 检查缓存
        Boolean cachedResult = BOOLEAN_CACHE.get(trimmedFormula);
        if (cachedResult != null) return cachedResult;

        boolean result;
        Boolean scriptEngineResult = evaluateBooleanWithScriptEngine(trimmedFormula);
        if (scriptEngineResult != null) {
            result = scriptEngineResult;
            cacheBooleanResult(trimmedFormula,result);
            return result;
        }else{
            try{
                // 使用自行实现的计算器处理公式
                result = evaluateBooleanExpression(trimmedFormula);
                cacheBooleanResult(trimmedFormula,result);
                return result;
            }catch (Exception e){
                e.printStackTrace();
                // As in numericalFormula, a parser failure prints the trace and returns false
                // without caching it.
                return false;
            }
        }
    }

    /**
     * 缓存布尔结果,如果缓存大小未超过上限
     */
    static void cacheBooleanResult(String formula,boolean result){
        if (BOOLEAN_CACHE.size()<MAX_CACHE_SIZE)BOOLEAN_CACHE.put(formula, result);
    }

    /**
     * 使用js脚本引擎执行数值计算
     */
    static Double evaluateWithScriptEngine(String formula) {
        // 仅将由数字、运算符、括号及布尔字面量组成的公式交给脚本引擎
        if (!formula.matches("(?:[0-9.+\\-*/%()<>=!&|\\s]|true|false)*")) return null;

        // Because of the character check above, text with letters or commas, such as "max(1,2)",
        // never reaches the engine and goes to the own parser.
        ScriptEngine engine = getOrCreateEngine();
        if (engine == null) return null;

        try {
            Object result = engine.eval(formula);
            // Numeric results convert directly; any other result goes through Double.parseDouble
            // on its string form, and one that is no number, such as true, gives null.
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }else return Double.parseDouble(result.toString());
        } catch (ScriptException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 使用js脚本引擎执行布尔计算
     */
    static Boolean evaluateBooleanWithScriptEngine(String formula) {
        // 仅将由数字、运算符、括号及布尔字面量组成的公式交给脚本引擎
        if (!formula.matches("(?:[0-9.+\\-*/%()<>=!&|\\s]|true|false)*")) return null;

        ScriptEngine engine = getOrCreateEngine();
        if (engine == null) return null;

        try {
            Object result = engine.eval(formula);
            // Any non-Boolean result counts as true only if its text is "true", ignoring case, so
            // a numeric result such as 1 gives false.
            if (result instanceof Boolean) {
                return (Boolean) result;
            }else return Boolean.parseBoolean(result.toString());
        } catch (ScriptException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 通过ThreadLocal缓存获取js脚本引擎,如果引擎已初始化则返回
     * 当引擎不可用时,返回null
     */
    static ScriptEngine getOrCreateEngine(){
        // The first call on a thread searches for an engine. A null result is not stored, so a
        // thread with no engine available searches again on every call.
        ScriptEngine engine = ENGINE_CACHE.get();
        if (engine != null) return engine;

        engine = getScriptEngine();

        if (engine != null) ENGINE_CACHE.set(engine);

        return engine;
    }

    /**
     * 获取可用的js脚本引擎,优先使用GraalJS,如果不可用,则降级到Nashorn
     * 当引擎不可用时,返回null
     */
    static ScriptEngine getScriptEngine(){
        ScriptEngineManager engineManager = new ScriptEngineManager();
        // Names are tried in this order, and the first engine the manager returns wins.
        String[] engines = {"graal.js", "nashorn", "JavaScript", "js"};

        for (String engineName : engines) {
            ScriptEngine engine = engineManager.getEngineByName(engineName);
            if (engine != null) return engine;
        }

        return null;
    }

    // --- 自定义计算器实现 ---

    /**
     * 计算数学表达式
     */
    static double evaluateExpression(String expression){
        String cleanedExpression = expression.replace(" ", "");
        // The one-element array is a shared cursor that parseExpression, parseTerm and parseFactor
        // each advance past what they consume. Parsing stops at the first character no level
        // accepts and ignores the rest, so "2)5" yields 2.
        return parseExpression(cleanedExpression, new int[]{0});
    }

    /**
     * 计算加减
     */
    static double parseExpression(String expression, int[] positionPtr){
        // This is the lowest-precedence level. For "2+3*4" it reads term 2, sees '+', then reads
        // term 3*4 = 12, giving 14. Operators associate left, so "8-3-2" is 3.
        double result = parseTerm(expression, positionPtr);
        int expressionLength = expression.length();

        while (positionPtr[0] < expressionLength) {
            char operator = expression.charAt(positionPtr[0]);
            if (operator != '+' && operator != '-') break;

            positionPtr[0]++;
            double term = parseTerm(expression, positionPtr);

            if (operator == '+') result += term;
            else result -= term;
        }
        return result;
    }

    /**
     * 计算乘除
     */
    static double parseTerm(String expression, int[] positionPtr){
        double result = parseFactor(expression, positionPtr);
        int expressionLength = expression.length();

        while (positionPtr[0] < expressionLength) {
            char operator = expression.charAt(positionPtr[0]);
            // '%' is Java's floating remainder, so "7%3" gives 1 and "-7%3" gives -1.
            if (operator != '*' && operator != '/' && operator != '%') break;

            positionPtr[0]++;
            double factor = parseFactor(expression, positionPtr);

            switch (operator) {
                case '*':
                    result *= factor;
                    break;
                case '/':
                    result /= factor;
                    break;
                case '%':
                    result %= factor;
                    break;
            }
        }
        return result;
    }

    /**
     * 处理单个因子,包括负数
     */
    static double parseFactor(String expression, int[] positionPtr){
        // 处理负号
        boolean isNegative = false;
        int expressionLength = expression.length();

        // A leading '-' negates the factor that follows, including a parenthesized one, so
        // "-(2+3)" is -5 and "2*-3" is -6.
        if (positionPtr[0] < expressionLength && expression.charAt(positionPtr[0]) == '-') {
            isNegative = true;
            positionPtr[0]++;
        }
        
        double result;
        
        // 处理括号
        if (positionPtr[0] < expressionLength && expression.charAt(positionPtr[0]) == '(') {
            positionPtr[0]++; // 跳过 '('
            // A missing ')' is tolerated because it is skipped only when present, so "(2+3"
            // evaluates to 5.
            result = parseExpression(expression, positionPtr);
            // 跳过 ')'
            if (positionPtr[0] < expressionLength && expression.charAt(positionPtr[0]) == ')') positionPtr[0]++;
        }else{
            // 处理数字
            int startPosition = positionPtr[0];
            while (positionPtr[0] < expressionLength) {
                char character = expression.charAt(positionPtr[0]);
                if (Character.isDigit(character) || character == '.') positionPtr[0]++;
                else break;
            }
            // Only digits and '.' are consumed, so "1e3" reads just 1. An empty run throws
            // NumberFormatException, which the callers' catch turns into 0 or false.
            result = Double.parseDouble(expression.substring(startPosition, positionPtr[0]));
        }

        return isNegative ? -result : result;
    }

    /**
     * 计算布尔表达式
     * 支持比较操作符: >, <, >=, <=, ==, !=
     * 以及简单的逻辑表达式: &&, ||
     */
    static boolean evaluateBooleanExpression(String expression){
        String cleanedExpression = expression.replace(" ", "");

        // 处理逻辑操作符
        int orIndex = cleanedExpression.indexOf("||");
        // "||" is split first, so "a||b&&c" evaluates as a || (b&&c). The index must be above 0,
        // so an operator at the very start is not split on.
        if (orIndex > 0) {
            String leftPart = cleanedExpression.substring(0, orIndex);
            String rightPart = cleanedExpression.substring(orIndex + 2);
            return evaluateBooleanExpression(leftPart) || evaluateBooleanExpression(rightPart);
        }

        int andIndex = cleanedExpression.indexOf("&&");
        if (andIndex > 0) {
            String leftPart = cleanedExpression.substring(0, andIndex);
            String rightPart = cleanedExpression.substring(andIndex + 2);
            return evaluateBooleanExpression(leftPart) && evaluateBooleanExpression(rightPart);
        }

        // 处理比较运算符
        String[][] operators = {
            {">=", "GE"}, {"<=", "LE"}, {"==", "EQ"}, 
            {"!=", "NE"}, {">", "GT"}, {"<", "LT"}
        };
        
        // Operators are tried in array order, and the first one found past index 0 splits the
        // text. Two-character forms come first; otherwise ">=" would split at '>' and leave "=..."
        // as the right side.
        for (String[] operatorInfo : operators) {
            String operator = operatorInfo[0];
            int index = cleanedExpression.indexOf(operator);
            if (index > 0) {
                String leftPart = cleanedExpression.substring(0, index);
                String rightPart = cleanedExpression.substring(index + operator.length());
                
                double leftValue = evaluateExpression(leftPart);
                double rightValue = evaluateExpression(rightPart);
                
                switch (operatorInfo[1]) {
                    case "GE": return leftValue >= rightValue;
                    case "LE": return leftValue <= rightValue;
                    // In this parser, equality allows a 1e-9 tolerance, so 0.1+0.2 compared with
                    // 0.3 counts as equal.
                    case "EQ": return Math.abs(leftValue - rightValue) < 1e-9;
                    case "NE": return Math.abs(leftValue - rightValue) >= 1e-9;
                    case "GT": return leftValue > rightValue;
                    case "LT": return leftValue < rightValue;
                }
            }
        }

        // 如果没有运算符,尝试作为布尔值解析
        return Boolean.parseBoolean(cleanedExpression);
    }

    /**
     * 清理缓存
     */
    static void clearCache() {
        RESULT_CACHE.clear();
        BOOLEAN_CACHE.clear();
        // remove() drops only the calling thread's engine; other threads keep theirs.
        ENGINE_CACHE.remove();
    }
}
