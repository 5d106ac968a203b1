package com.mivotec.istrooprecognize.Log;

/**
 * Desc这只是一个统一化格式化打印输出的工具类
 * 具体的打印输出，交给对应的Printer继承类执行
 * Printer combination
 */
public interface Printer {

    /**
     * init and getSettings return the Settings object for this printer.
     */
    Settings init(String tag);

    Settings getSettings();

    /**
     * This returns a Printer, so a log call can chain on it, as in t(tag, 2).d(message).
     */
    Printer t(String tag, int methodCount);//设置tag。

    void d(String message, Object... args);

    void e(String message, Object... args);

    /**
     * The throwable goes first, so this overload does not clash with e(String, Object...).
     */
    void e(Throwable throwable, String message, Object... args);

    void w(String message, Object... args);

    void i(String message, Object... args);

    void v(String message, Object... args);

    void wtf(String message, Object... args);

    /**
     * Formats the json content and print it
     * 格式化json数据。
     * @param json the json content
     */
    void json(String json);

    /**
     * Formats the xml content and print it
     * 格式化xml数据
     * @param xml the xml content
     */
    void xml(String xml);
}
