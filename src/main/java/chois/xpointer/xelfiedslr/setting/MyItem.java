/*
 * Holds one name string that can be read and replaced through its getter and setter.
 */
package chois.xpointer.xelfiedslr.setting;

public class MyItem {

    String Name;

    public MyItem(String aName) {
        Name = aName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String aName) {
        Name = aName;
    }

}
