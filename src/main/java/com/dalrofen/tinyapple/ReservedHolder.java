/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dalrofen.tinyapple;

class ReservedHolder {

}
