/*
 * Names the screens: two pre-game stages, play, menu, records.
 */
package peltatec.colorfall2v;

enum GameState {
	PREGAME1, PREGAME2, GAME, MENU, RECORDS
}
