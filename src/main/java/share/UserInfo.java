/*
 * Plain data holder for seven profile strings. Each setter stores its argument as given, with no
 * checks, so null and empty strings are kept. Any field that is never set stays null. The setters
 * can be called in any order and repeated, and the last call wins.
 */
package share;

/**
 * Profile of the user a platform signed in, filled by QQPlatform and passed on through
 * ShareListener.onError.
 */
public class UserInfo {
    private String openId;
    private String nickname;
    private String figureUrlQq1;
    private String figureUrlQq2;
    private String city;
    private String province;
    private String gender;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFigureUrlQq1(String figureUrlQq1) {
        this.figureUrlQq1 = figureUrlQq1;
    }

    public void setFigureUrlQq2(String figureUrlQq2) {
        this.figureUrlQq2 = figureUrlQq2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
