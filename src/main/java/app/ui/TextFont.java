/*
 * Wraps an Android Paint for use as a text font: create maps a face, style bits and a size code
 * onto bold and a pixel text size, and the other methods measure height, widths and baseline
 * through that paint.
 */
package app.ui;

import android.graphics.Paint;

public class TextFont
{
    public Paint paint = new Paint();
    int fontFace;
    int fontStyle;
    int fontSize;

    public static TextFont create(int face,int style,int size){
        TextFont ft = new TextFont();
        ft.fontFace  =  face;
        ft.fontStyle =  style;
        ft.fontSize =  size;

        // Only bit 1 of style is read, and it turns on fake bold.
        int bold = 1;
        if(((style)& bold)!=0) ft.paint.setFakeBoldText(true);

        //设置字体大小
        if(size==8) {
            ft.paint.setTextSize(16f);
        } else if(size==0) {
            ft.paint.setTextSize(20f);
        } else if(size==16) {
            ft.paint.setTextSize(24f);
        }
        return ft;
    }

    public int getHeight(){
        //获取文字的显示高度
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int)(fm.descent - fm.ascent);
    }

    public int charWidth(char ch){
        String str = ch +"";
        return (int)paint.measureText(str);
    }

    public int getStringWidth(String str){
        return (int)paint.measureText(str);
    }

    public int getBaseline(){
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative above the baseline, so negating it gives the baseline's offset from
        // the top of the text.
        return -metrics.ascent;
    }
}
