// Stand-in for FineReport's WebletException.
package com.fr.web;

public class WebletException extends Exception {
}
