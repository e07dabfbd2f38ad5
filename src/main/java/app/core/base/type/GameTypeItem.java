/*
 * Immutable holder, since it has only a constructor and getters. Its four game fields and the
 * type's id and title pass unchanged into GameBid's extras, and the title is also the cell's text.
 */
package app.core.base.type;

/**
 * One bid type of a game: the game's details passed on to GameBid, the type and its image.
 */
public class GameTypeItem {

    private String gameId;
    private String gameTitle;
    private String gameOpen;
    private String gameClose;

    private String typeId;
    private String typeTitle;
    /**
     * Must be a drawable resource id; it is handed to setImageResource as it is when the cell is
     * bound.
     */
    private int typeImage;

    public GameTypeItem(String gameId, String gameTitle, String gameOpen, String gameClose,
                        String typeId, String typeTitle, int typeImage) {
        this.gameId = gameId;
        this.gameTitle = gameTitle;
        this.gameOpen = gameOpen;
        this.gameClose = gameClose;
        this.typeId = typeId;
        this.typeTitle = typeTitle;
        this.typeImage = typeImage;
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

    public String getGameClose() {
        return gameClose;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public int getTypeImage() {
        return typeImage;
    }
}
