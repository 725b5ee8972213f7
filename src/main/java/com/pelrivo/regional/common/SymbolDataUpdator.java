/*
 * Declares an empty dialog type that adds nothing to JDialog.
 */
package com.pelrivo.regional.common;

import javax.swing.JDialog;

public class SymbolDataUpdator extends JDialog {

}
