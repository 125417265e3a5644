/*
 * Receives a Button's select and finished-press events.
 */
package game.menu;

public interface ButtonListener {

    void onPress(Button button);

    void onSelect(Button button);
}
