/*
 * Parses a degrees-and-decimal-minutes string such as "N 48° 08.123' E 017° 07.456'" into a
 * hemisphere letter, degrees and minutes for latitude and for longitude, and rebuilds a normalised
 * text from them. The constructor walks the input once as a state machine, calling processChar,
 * processDeg and processMin as each part ends, then checks the range limits and builds
 * formattedString. Stray non-letter symbols only mark the result suspicious, while letters,
 * underscores, misplaced brackets and out-of-range values raise CoordinatesFormatException.
 * getLat, getLon and getLocation give signed decimal degrees, and formattedString is the key into
 * the shared visited set.
 */
package sk.aldadex.gox.coordinates;

import android.location.Location;

import java.util.Set;

import sk.aldadex.gox.support.DataManager;

public class Coordinates {

    private static final char MIN_SYM_1 = '\'';
    private static final char MIN_SYM_2 = '\u0060';

    /**
     * Parser states held in krok; their order matters because the end-of-input check compares them
     * with less-than.
     */
    private static final int EXP_CHAR = 0;
    private static final int EXP_DEG = 1;
    private static final int PROC_DEG = 2;
    private static final int EXP_MIN = 3;
    private static final int PROC_MIN = 4;
    private static final int FINISH = 5;

    private char latChar;
    private int latDeg;
    private double latMin;
    private char lonChar;
    private int lonDeg;
    private double lonMin;
    /**
     * Set when an unexpected non-letter character is skipped or ends the minutes, so callers can
     * tell that a successful parse tolerated stray characters.
     */
    private boolean suspicious = false;
    /**
     * Becomes true only when prepareExtraZeros actually inserted at least one zero.
     */
    private boolean addedExtraZeros = false;

    public final String title;
    public final String originalString;
    public final String formattedString;

    /**
     * With addExtraZeros, fractional minutes are padded to three digits with zeros put before
     * their digits, e.g. "05.5'" is parsed as "05.005".
     */
    public Coordinates(String coordinates, String title, boolean addExtraZeros) throws CoordinatesFormatException {
        int krok = EXP_CHAR;
        boolean latitude = true;
        this.title = title;
        this.originalString = coordinates;
        String parsedString = null;

        // state machine: hemisphere char, degrees, minutes; first latitude, then longitude
        for (int i = 0; i < coordinates.length(); i++) {
            char c = coordinates.charAt(i);
            switch (krok) {
                case EXP_CHAR:
                    if (isLatLonChar(c, latitude)) {
                        processChar(c, latitude);
                        krok = EXP_DEG;
                    } else if (!isWhiteCharacter(c)) {
                        necakanyNebielyZnak(c);
                    }
                    break;
                case EXP_DEG:
                    if (Character.isDigit(c)) {
                        parsedString = String.valueOf(c);
                        krok = PROC_DEG;
                    } else if (isBracket(c)) {
                        throw new CoordinatesFormatException();
                    } else if (!isWhiteCharacter(c)) {
                        necakanyNebielyZnak(c);
                    }
                    break;
                case PROC_DEG:
                    if (Character.isDigit(c)) {
                        parsedString += c;
                    } else if (isWhiteCharacter(c) || c == '\u00B0') {
                        processDeg(parsedString, latitude);
                        krok = EXP_MIN;
                    } else {
                        throw new CoordinatesFormatException();
                    }
                    break;
                case EXP_MIN:
                    if (Character.isDigit(c)) {
                        parsedString = String.valueOf(c);
                        krok = PROC_MIN;
                    } else if (!isWhiteCharacter(c) && c != '\u00B0') {
                        throw new CoordinatesFormatException();
                    }
                    break;
                case PROC_MIN:
                    if (Character.isDigit(c)) {
                        parsedString += c;
                    } else if (isDecimalSymbol(c)) {
                        // Comma and point both become a point, so Double.parseDouble reads
                        // "08,123" as 8.123.
                        parsedString += ".";

                        if (addExtraZeros)
                            parsedString += prepareExtraZeros(i, coordinates);
                    } else if (isMinuteSymbol(c)) {
                        processMin(parsedString, latitude);

                        if (latitude) {
                            krok = EXP_CHAR;
                            latitude = false;
                        } else krok = FINISH;
                    } else if (latitude && isLatLonChar(c, !latitude)) {
                        processMin(parsedString, latitude);
                        processChar(c, false);

                        krok = EXP_DEG;
                        latitude = false;
                    } else if (isWhiteCharacter(c)) {
                        // whitespace inside minutes is skipped
                    } else if (isBracket(c)) {
                        throw new CoordinatesFormatException();
                    } else {
                        // Any other character ends the minutes: a letter throws inside
                        // necakanyNebielyZnak before anything is stored, while any other character
                        // sets suspicious and the value is kept.
                        necakanyNebielyZnak(c);
                        processMin(parsedString, latitude);

                        if (latitude) {
                            krok = EXP_CHAR;
                            latitude = false;
                        } else krok = FINISH;
                    }
                    break;
                case FINISH:
                    if (!isWhiteCharacter(c))
                        necakanyNebielyZnak(c);
                    break;
            }
        }

        // Ending before the longitude minutes begin, or while still in the latitude minutes, means
        // the longitude is missing; longitude minutes with no closing symbol are stored here.
        if (krok < PROC_MIN || krok == PROC_MIN && latitude) {
            throw new CoordinatesFormatException();
        } else if (krok == PROC_MIN) {
            processMin(parsedString, latitude);
        }

        // check if max latLon is exceeded
        if (latDeg == 90 && latMin > 0 || lonDeg == 180 && lonMin > 0) {
            throw new CoordinatesFormatException();
        }

        formattedString = getLatitude() + " " + getLongitude();
    }

    private void necakanyNebielyZnak(char c) throws CoordinatesFormatException {
        if (Character.isLetter(c) || c == '_') {
            throw new CoordinatesFormatException();
        } else {
            suspicious = true;
        }
    }

    private void processChar(char c, boolean isLat) {
        if (isLat) {
            latChar = c;
        } else {
            lonChar = c;
        }
    }

    private void processDeg(String sDeg, boolean isLat) throws CoordinatesFormatException {
        int iDeg;
        try {
            iDeg = Integer.parseInt(sDeg);
        } catch (NumberFormatException e) {
            throw new CoordinatesFormatException();
        }

        if (isLat && iDeg > 90 || !isLat && iDeg > 180) {
            throw new CoordinatesFormatException();
        }
        if (isLat) {
            latDeg = iDeg;
        } else {
            lonDeg = iDeg;
        }
    }

    private void processMin(String min, boolean isLat) throws CoordinatesFormatException {
        double dMin;
        try {
            dMin = Double.parseDouble(min);
        } catch (NumberFormatException e) {
            throw new CoordinatesFormatException();
        }

        if (dMin >= 60) {
            throw new CoordinatesFormatException();
        }
        if (isLat) {
            // Rounds to three decimals: 8.1234 gives Math.round(8123.4) = 8123, so the stored
            // value is 8.123.
            latMin = Math.round(dMin * 1000) / 1000d;
        } else {
            lonMin = Math.round(dMin * 1000) / 1000d;
        }
    }

    private String getLatitude() {
        // Pads degrees and whole minutes to two digits and takes the decimals from Double's text
        // plus dajKoniec; e.g. 48 and 8.123 give "N 48° 08.123'", and longitude 17 gets three
        // digits, "017".
        return latChar + (latDeg < 10 ? " 0" : " ") + latDeg + (latMin < 10 ? "° 0" : "° ") + latMin + dajKoniec(latMin);
    }

    private String getLongitude() {
        return lonChar + (lonDeg < 10 ? " 00" : (lonDeg < 100 ? " 0" : " ")) + lonDeg + (lonMin < 10 ? "° 0" : "° ") + lonMin + dajKoniec(lonMin);
    }

    /**
     * Pads the decimals to three digits and appends the minute sign, relying on the value already
     * being rounded to thousandths. For example, 5.5 gives 5500, a multiple of 100, so "5.5"
     * becomes "5.500'"; 5.05 gives 5050, so "0'" is added; 5.0 prints as "5.0" and gets "00'".
     */
    private static String dajKoniec(double minuty) {
        int i = (int) Math.round(minuty * 1000);
        if (i % 100 == 0) {
            return "00'";
        } else if (i % 10 == 0) {
            return "0'";
        } else {
            return "'";
        }
    }

    private static boolean isDecimalSymbol(char c) {
        return c == '.' || c == ',';
    }

    private static boolean isLatLonChar(char c, boolean latitude) {
        if (latitude) {
            return c == 'N' || c == 'S';
        } else {
            return c == 'W' || c == 'E';
        }
    }

    private static boolean isBracket(char c) {
        return c == '(' || c == '[' || c == '{' || c == ')' || c == ']' || c == '}';
    }

    private static boolean isMinuteSymbol(char c) {
        return c == MIN_SYM_1 || c == MIN_SYM_2;
    }

    private static boolean isWhiteCharacter(char c) {
        return c == ' ' || c == '\n' || c == '\t' || c == '\r';
    }

    /**
     * Counts the digits from the decimal symbol at i up to the next minute symbol, newline or end
     * of the string, and returns enough zeros to make three. For example, "05.5'" has one digit,
     * so "00" is returned and the minutes parse as 5.005; with three or more digits nothing is
     * added.
     */
    private String prepareExtraZeros(int i, String coordinates) {
        int endPosition = coordinates.indexOf('\n', i);
        if (endPosition < 0)
            endPosition = coordinates.length();

        int minSymIndex = coordinates.indexOf(MIN_SYM_1, i);
        if (minSymIndex >= 0 && minSymIndex < endPosition)
            endPosition = minSymIndex;

        minSymIndex = coordinates.indexOf(MIN_SYM_2, i);
        if (minSymIndex >= 0 && minSymIndex < endPosition)
            endPosition = minSymIndex;

        int numberCount = 0;
        for (int k = i; k < endPosition; k++) {
            if (Character.isDigit(coordinates.charAt(k)))
                numberCount++;
        }

        StringBuilder extraZeros = new StringBuilder();
        for (int k = 0; k < (3 - numberCount); k++) {
            extraZeros.append("0");
            addedExtraZeros = true;
        }

        return extraZeros.toString();
    }

    public double getLat() {
        // S makes the value negative; e.g. N 48° 08.123' gives 48 + 8.123 / 60 ≈ 48.1354.
        return (latDeg + latMin / 60) * (latChar == 'N' ? 1 : -1);
    }

    public double getLon() {
        return (lonDeg + lonMin / 60) * (lonChar == 'E' ? 1 : -1);
    }

    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(getLat());
        location.setLongitude(getLon());
        return location;
    }

    public boolean isSuspicious() {
        return suspicious;
    }

    public boolean hasAddedExtraZeros() {
        return addedExtraZeros;
    }

    public boolean isVisited() {
        // Membership is checked by formattedString, so inputs that differ only in spacing, decimal
        // comma or padding share one entry.
        return DataManager.INSTANCE.getExpression().getVisitedCoordinates().contains(formattedString);
    }

    /**
     * Toggles this coordinate in the shared visited set and returns the new state: true when it
     * was just added.
     */
    public boolean changeVisited() {
        Set<String> visited = DataManager.INSTANCE.getExpression().getVisitedCoordinates();
        if (visited.contains(formattedString)) {
            visited.remove(formattedString);
            return false;
        } else {
            visited.add(formattedString);
            return true;
        }
    }

}
