package wow.com.projectutilities;

public class RandomDigitsUtils {

    /**
     * Picks a random number in [min, max] and maps it to a fixed value.
     * @param min
     * @param max
     * @return -998 if the random number is even, otherwise -1000
     */
    private int getRandomOddInt(int min, int max) {
        // The result is inclusive of both min and max. Negative odd values also take the -1000
        // branch.
        int randInt = min + (int) (Math.random() * ((max - min) + 1));
        if (randInt % 2 == 0) {
            return -998;
        } else {
            return -1000;
        }
    }
}
