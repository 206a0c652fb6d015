// Stand-in for FineReport's StringUtils: commons-lang's.
package com.fr.stable;

public class StringUtils extends org.apache.commons.lang.StringUtils {
}
