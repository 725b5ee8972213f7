/*
 * Stand-in for com.isi.util.FlexGridLayout, an outside layout manager not served by any registry.
 * A grid whose columns and rows take the sizes given as strings; "0" sizes a column or row to its
 * widest or tallest component. Components fill their cells (the two flags ask for that).
 */
package com.isi.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class FlexGridLayout implements LayoutManager {
    private final String[] widths;
    private final String[] heights;
    private final int hgap;
    private final int vgap;

    public FlexGridLayout(String[] widths, String[] heights, int hgap, int vgap, boolean fillWidth, boolean fillHeight) {
        this.widths = widths;
        this.heights = heights;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private int[][] sizes(Container parent) {
        int cols = widths.length;
        int rows = Math.max(heights.length, (parent.getComponentCount() + cols - 1) / cols);
        int[] w = new int[cols];
        int[] h = new int[rows];
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Dimension d = parent.getComponent(i).getPreferredSize();
            w[i % cols] = Math.max(w[i % cols], d.width);
            h[i / cols] = Math.max(h[i / cols], d.height);
        }
        for (int c = 0; c < cols; c++) {
            if (Integer.parseInt(widths[c]) > 0) {
                w[c] = Integer.parseInt(widths[c]);
            }
        }
        for (int r = 0; r < heights.length; r++) {
            if (Integer.parseInt(heights[r]) > 0) {
                h[r] = Integer.parseInt(heights[r]);
            }
        }
        return new int[][]{w, h};
    }

    public Dimension preferredLayoutSize(Container parent) {
        int[][] s = sizes(parent);
        Insets in = parent.getInsets();
        int width = in.left + in.right + hgap * (s[0].length - 1);
        int height = in.top + in.bottom + vgap * Math.max(0, s[1].length - 1);
        for (int w : s[0]) {
            width += w;
        }
        for (int h : s[1]) {
            height += h;
        }
        return new Dimension(width, height);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        int[][] s = sizes(parent);
        Insets in = parent.getInsets();
        int cols = s[0].length;
        int y = in.top;
        for (int r = 0; r < s[1].length; r++) {
            int x = in.left;
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                if (i < parent.getComponentCount()) {
                    parent.getComponent(i).setBounds(x, y, s[0][c], s[1][r]);
                }
                x += s[0][c] + hgap;
            }
            y += s[1][r] + vgap;
        }
    }
}
