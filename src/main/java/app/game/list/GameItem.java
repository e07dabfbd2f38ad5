/*
 * Immutable row model for the game list, holding the strings the adapter shows and passes on. The
 * constructor accepts date-time, holiday and translated-title arguments but does not store them.
 */
package app.game.list;

public class GameItem {

    private String gameId;
    private String gameTitle;

    /**
     * Times in HH:mm:ss form, which is how the adapter parses them.
     */
    private String gameOpen;
    private String gameClose;

    private String gameResult;
    /**
     * The adapter treats "1" as a declared holiday.
     */
    private String gameStatus;

    public GameItem(String gameId, String gameTitle, String gameOpen,
                    String gameClose, String gameResult,
                    String gameDatetime, String gameHoliday, String gameTitleHindi,
                    String gameTitleMarathi, String gameStatus) {

        this.gameId = gameId;
        this.gameTitle = gameTitle;

        this.gameOpen = gameOpen;
        this.gameClose = gameClose;

        this.gameResult = gameResult;
        this.gameStatus = gameStatus;
    }

    public String getGameClose() {
        return gameClose;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public String getGameOpen() {
        return gameOpen;
    }

    public String getGameResult() {
        return gameResult;
    }

    public String getGameStatus() {
        return gameStatus;
    }
}
