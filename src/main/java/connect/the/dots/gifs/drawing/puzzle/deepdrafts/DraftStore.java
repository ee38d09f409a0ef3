/*
 * Process-wide singleton holding the game's progress: love amount, solved level ids per pack key,
 * and string save entries. Getters return the live maps, so changes made through them reach the
 * store directly, and setters replace the maps outright, as BusRegistry.load does.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class DraftStore {
	private static final DraftStore instance = new DraftStore();
	private Map solvedLevels = new Hashtable();
	private int loveAmount;
	private Map savedData = new Hashtable();

	private DraftStore() {}

	public static DraftStore getInstance() {
		return instance;
	}

	public int getLoveAmount() {
		return loveAmount;
	}

	public Map getSavedData() {
		return savedData;
	}

	public Map<String, List<Integer>> getSolvedLevels() {
		return solvedLevels;
	}

	public void addLove(int n) {
		loveAmount += n;
	}

	public void setLoveAmount(int loveAmount) {
		this.loveAmount = loveAmount;
	}

	public void setSavedData(Map savedData) {
		this.savedData = savedData;
	}

	public void setSolvedLevels(Map solvedLevels) {
		this.solvedLevels = solvedLevels;
	}
}
