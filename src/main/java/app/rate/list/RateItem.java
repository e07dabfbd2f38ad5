package app.rate.list;

/**
 * One rate chart row: for example base "10" and rate "95" for Single Digits.
 */
public class RateItem {

    private String id;
    private String name;
    private String base;
    private String rate;

    public RateItem(String id, String name, String base, String rate) {
        this.id = id;
        this.name = name;
        this.base = base;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public String getBase() {
        return base;
    }

    public String getRate() {
        return rate;
    }
}
