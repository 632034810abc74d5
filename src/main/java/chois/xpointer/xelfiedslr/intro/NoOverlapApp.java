/*
 * Keeps the running Application instance in a static field so code can reach it through
 * Instance().
 */
package chois.xpointer.xelfiedslr.intro;

import android.app.Application;

public class NoOverlapApp extends Application {

    private static NoOverlapApp myApp;

    //싱글톤 클래스를 위해
    public NoOverlapApp(){
        myApp = this;
    }

    public static NoOverlapApp Instance() {
        return myApp;
    }

}
