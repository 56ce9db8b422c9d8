/*
 * Untyped pair; the download step stores the visible-flow flag first and the apk file second.
 */
package analytics;

public class UpdatePair {
    public Object first;
    public Object second;
    public UpdatePair(Object x,Object y){
        this.first=x;
        this.second=y;
    }
}
