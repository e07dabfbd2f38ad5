package app.history.game;

/**
 * A game history row, all in text. Only name, sub game, type, digits, points and amount are kept.
 */
public class GameHistoryItem {

    String amount, points;

    String gameName;
    String subGame;
    String digits;
    String type;

    /**
     * All ten parameters are Strings, so the compiler cannot catch a swapped argument. Keep the
     * positions exact.
     */
    public GameHistoryItem(String id, String fromTime, String toTime, String gameName, String subGame, String type, String digits, String points, String pricePerPoint, String amount) {
        this.gameName = gameName;
        this.subGame = subGame;
        this.type = type;
        this.amount = amount;
        this.points = points;
        this.digits = digits;
    }

    public String getAmount() {
        return amount;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPoints() {
        return points;
    }

    public String getType() {
        return type;
    }

    public String getDigits() {
        return digits;
    }
}
