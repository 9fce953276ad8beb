package com.solmetro.gt.util;

/**
 * Compares two dot-separated version strings
 * <p>Example: "8.1.2" < "9.0.0"</p>
 */
public class VersionComparator {

	private static final String DELIMITER = ".";
  
	/**
	 * Returns -1, 0 or 1. Parts are parsed as integers only at the first differing position, so a
	 * non-numeric part there throws NumberFormatException.
	 */
	public static Integer compareVersions(String version1, String version2) {
		int comparisonResult = 0;
		String[] versionList1 = version1.split("\\" + DELIMITER);
		String[] versionList2 = version2.split("\\" + DELIMITER);
		int idx = 0;
		// skip the leading parts that are equal in version1 and version2
		while (idx < versionList1.length && idx < versionList2.length && versionList1[idx].equals(versionList2[idx])) {
		  idx++;
		}
		// compare first non-equal `ordinal number`
		if (idx < versionList1.length && idx < versionList2.length) {
			Integer version1FirstNum = Integer.valueOf(versionList1[idx]);
			Integer version2FirstNum = Integer.valueOf(versionList2[idx]);
			comparisonResult = version1FirstNum.compareTo(version2FirstNum);
		} else {
			// One list is a prefix of the other, so the longer version is greater: "1.0" vs
			// "1.0.0" gives -1.
			comparisonResult = versionList1.length -  versionList2.length;
		}
		// normalize the return value
		return Integer.signum(comparisonResult);
	}

}
