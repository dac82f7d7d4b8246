package unnamed;

/**
 * Maps screen numbers 0 to 6 to a new instance of a GameScreen subclass. Any other number returns
 * null, so callers must check the result.
 */
public final class ScreenFactory {

    public static GameScreen create( int screen ) {
        switch (screen) {
            case 0 : return new Screen2();
            case 1 : return new ListScreen();
            case 2 : return new ProgressScreen();
            case 3 : return new InfoScreen();
            case 4 : return new MenuScreen2();
            case 5 : return new GridPickScreen();
            case 6 : return new PlayScreen();
            default : return null;
        }
    }

}
