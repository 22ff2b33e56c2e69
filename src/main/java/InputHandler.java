/**
 * Texts and key tables shared by the menu screens (GameCanvas) and the game (BounceCanvas).
 */
public interface InputHandler {

    // Multi-tap letters of the name entry, one table a number key
    char[] keyChars0 = {'0', '_'};
    /**
     * Each key's table ends with the key's own digit, except key 0, whose digit comes first with
     * '_' after it.
     */
    char[] keyChars1 = {'.', ',', '?', '!', '1'};
    /**
     * Tables differ in length: keys 7 and 9 hold five entries and keys 0 and 1 hold two and five,
     * so an index into one table must stay below that table's own length.
     */
    char[] keyChars2 = {'A', 'B', 'C', '2'};
    char[] keyChars3 = {'D', 'E', 'F', '3'};
    char[] keyChars4 = {'G', 'H', 'I', '4'};
    char[] keyChars5 = {'J', 'K', 'L', '5'};
    char[] keyChars6 = {'M', 'N', 'O', '6'};
    /**
     * Keys 7 and 9 carry four letters each, so the digit sits at index 4 here rather than index 3.
     */
    char[] keyChars7 = {'P', 'Q', 'R', 'S', '7'};
    char[] keyChars8 = {'T', 'U', 'V', '8'};
    char[] keyChars9 = {'W', 'X', 'Y', 'Z', '9'};

    // CONTROLS screen
    String[] controlsText = {
        "4 / Left : Move left",
        "6 / Right : Move right",
        "2 / Up, 8 / Down : Choose",
        "5 / Select : Select",
        "Right soft : Pause",
        "Left soft : Pause menu",
        "Right soft : Back"
    };

    // ABOUT screen, three pages
    String[] creditsLines0 = {"SANTA BOUNCE", "Version 1.0", "", "Bounce Santa on the", "trampoline and collect", "the gifts of 8 levels."};
    /**
     * The point values on this page are plain text with no link to any constant in this interface,
     * so a scoring change needs this line edited by hand.
     */
    String[] creditsLines1 = {"Goodie : 20 points", "Falling gift : 100 points", "Level bonus : 100 points", "Falling heart : 1 life"};
    /**
     * The empty strings give a blank row between the two sentences, as on the first page.
     */
    String[] creditsLines2 = {"Top scores are kept", "on the handset.", "", "The Hall of Fame needs", "a network connection."};

    // Intro text of each level
    String[] levelMessages = {
        "Collect all 6 goodies in 20 seconds. Move the trampoline with 4 and 6 and keep Santa bouncing!",
        "Collect all 10 goodies in 30 seconds. Catch the falling gifts for 100 points each.",
        "BONUS LEVEL! Collect as many of the 15 goodies as you can before the 40 seconds run out.",
        "Collect all 14 goodies in 50 seconds. The level is wider: move to the edge to scroll.",
        "Collect all 18 goodies in 60 seconds. Catch a falling heart for an extra life.",
        "BONUS LEVEL! Collect as many of the 15 goodies as you can before the 40 seconds run out.",
        "Collect all 20 goodies in 60 seconds.",
        "The last level! The 12 goodies show up one at a time. Collect them all in 150 seconds."
    };
}
