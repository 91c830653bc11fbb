/*
 * Keeps a level between 1 and the item count and sets its WeightedPicker's range to 0..level-1
 * with the given bias; getCount returns the picker's next value.
 */
package peltatec.colorfall2v;

/**
 * Wraps a WeightedPicker whose range follows the current level.
 */

class LevelTimer {
    private int level;
    private int size;
    private WeightedPicker counter;

    LevelTimer(int itemCount, int initialLevel, float bias) {
        this.size = itemCount;
        counter = new WeightedPicker(this.size);
        setLevel(initialLevel, bias);
    }

    int getCount() {
        return counter.next();
    }

    void setLevel(int level, float bias) {
        this.level = MathUtil.clamp(1, level, this.size);
        counter.setRange(0, this.level - 1, bias);
    }
}
