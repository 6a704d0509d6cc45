/*
 * Two parallel tables indexed by surah number, with a padding entry at index 0 so that index and
 * surah number match. getAyahCount reads the array directly with no range check: 0 gives 0, and
 * numbers below 0 or above 114 throw ArrayIndexOutOfBoundsException. Each row of the table literal
 * holds ten surahs, so the surah's row and column can be read from its number.
 */
package com.Lanrera.IslamQuran.recitation;

/**
 * Ayah counts and English names of the 114 surahs, indexed by surah number. Index 0 holds no
 * surah.
 */
public class RecitationAyahCount {

	/**
	 * 115 entries: the padding 0 and then surahs 1 to 114. For example, index 1 holds 7, index 2
	 * holds 286 and index 114 holds 6.
	 */
	public static final int[] ayahCount = { 0,
			7, 286, 200, 176, 120, 165, 206, 75, 129, 109,
			123, 111, 43, 52, 99, 128, 111, 110, 98, 135,
			112, 78, 118, 64, 77, 227, 93, 88, 69, 60,
			34, 30, 73, 54, 45, 83, 182, 88, 75, 85,
			54, 53, 89, 59, 37, 35, 38, 29, 18, 45,
			60, 49, 62, 55, 78, 96, 29, 22, 24, 13,
			14, 11, 11, 18, 12, 12, 30, 52, 52, 44,
			28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
			29, 19, 36, 25, 22, 17, 19, 26, 30, 20,
			15, 21, 11, 8, 8, 19, 5, 8, 8, 11,
			11, 8, 3, 9, 5, 4, 7, 3, 6, 3,
			5, 4, 5, 6 };

	/**
	 * The same layout, with an empty string at index 0; index 1 is "The Opening" and index 114 is
	 * "Mankind".
	 */
	public static final String[] surahEnglishNames = { "",
			"The Opening", "The Cow", "The Family of Imran", "The Women", "The Table Spread",
			"The Cattle", "The Heights", "The Spoils of War", "The Repentance", "Jonah",
			"Hud", "Joseph", "The Thunder", "Abraham", "The Rocky Tract",
			"The Bee", "The Night Journey", "The Cave", "Mary", "Ta-Ha",
			"The Prophets", "The Pilgrimage", "The Believers", "The Light", "The Criterion",
			"The Poets", "The Ant", "The Stories", "The Spider", "The Romans",
			"Luqman", "The Prostration", "The Combined Forces", "Sheba", "The Originator",
			"Ya-Sin", "Those Who Set the Ranks", "The Letter Sad", "The Troops", "The Forgiver",
			"Explained in Detail", "The Consultation", "The Ornaments of Gold", "The Smoke", "The Crouching",
			"The Wind-Curved Sandhills", "Muhammad", "The Victory", "The Rooms", "The Letter Qaf",
			"The Winnowing Winds", "The Mount", "The Star", "The Moon", "The Beneficent",
			"The Inevitable", "The Iron", "The Pleading Woman", "The Exile", "She That Is to Be Examined",
			"The Ranks", "The Congregation", "The Hypocrites", "The Mutual Disillusion", "The Divorce",
			"The Prohibition", "The Sovereignty", "The Pen", "The Reality", "The Ascending Stairways",
			"Noah", "The Jinn", "The Enshrouded One", "The Cloaked One", "The Resurrection",
			"Man", "The Emissaries", "The Tidings", "Those Who Drag Forth", "He Frowned",
			"The Overthrowing", "The Cleaving", "The Defrauding", "The Sundering", "The Mansions of the Stars",
			"The Nightcomer", "The Most High", "The Overwhelming", "The Dawn", "The City",
			"The Sun", "The Night", "The Morning Hours", "The Relief", "The Fig",
			"The Clot", "The Power", "The Clear Proof", "The Earthquake", "The Coursers",
			"The Calamity", "The Rivalry in World Increase", "The Declining Day", "The Traducer", "The Elephant",
			"Quraysh", "The Small Kindnesses", "The Abundance", "The Disbelievers", "The Divine Support",
			"The Palm Fiber", "The Sincerity", "The Daybreak", "Mankind" };

	/**
	 * Example: surah 112 is the second entry of the last row, so getAyahCount(112) returns 4.
	 */
	public static int getAyahCount(int surahId) {
		return ayahCount[surahId];
	}
}
