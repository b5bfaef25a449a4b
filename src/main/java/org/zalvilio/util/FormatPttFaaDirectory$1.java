/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package org.zalvilio.util;

class FormatPttFaaDirectory$1 {}
