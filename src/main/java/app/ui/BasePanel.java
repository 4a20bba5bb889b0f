/*
 * Base for panels that place a header, a content view and a footer inside a ContentLayout and send
 * button clicks to a single listener. onShow and onHide record whether the panel is attached and
 * forward to the GameCanvas notify hooks. While the panel is attached, the visibility setters
 * rebuild the container at once; otherwise the new value is only applied by the next onShow.
 * refreshLayout empties the container, detaches contentView from any parent, and then adds either
 * the content alone or the header, content and footer.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Vector;

/**
 * 封装底层的组件对象
 */
public abstract class BasePanel implements View.OnClickListener
{
    /** 当前元素的容器对象 */
    protected ContentLayout container;

    /** 顶部头 */
    protected Header header;

    /** 主体内容 */
    protected View contentView;

    /** 底部尾 */
    protected Footer footer;

    /** 按钮点击的监听器 */
    protected ButtonListener actionListener;

    /** 当前的按钮组件集合 */
    protected Vector buttons;

    public BasePanel()
    {
        buttons = new Vector();
        container = new ContentLayout();
        header = new Header();
        footer = new Footer();
        header.setBackgroundColor(0xff808080);
        footer.setBackgroundColor(0xff202020);
    }

    boolean attached = false;

    //当显示时触发的方法
    protected void onShow(ScreenEvent event){
        attached = true;
        // The stored flag is applied here, so visibility changes made while hidden take effect
        // now.
        refreshLayout(contentVisible);
        if(this instanceof GameCanvas){
            ((GameCanvas)this).onShowNotify();
        }
    }

    /** 隐藏时触发的事件 */
    protected void onHide(ScreenEvent event){
        attached = false;
        if(this instanceof GameCanvas){
            ((GameCanvas)this).onHideNotify();
        }
    }


    @Override
    public void onClick(View view){
        // With no listener set, clicks are dropped.
        if(actionListener==null) {
            return;
        }
        // A linear scan where the first button whose matches accepts the view gets the click; any
        // later matches are ignored.
        for(int x=0;x<buttons.size();x++){
            ButtonItem button = (ButtonItem)buttons.elementAt(x);
            if(button.matches(view)){
                actionListener.handleClick(button, this);
                return;
            }
        }
    }

    private boolean contentVisible = true;
    private boolean headerVisible = true;

    public final void  setContentVisible(boolean bool){
        contentVisible = bool;
        if(attached){
            refreshLayout(bool);
        }
    }

    public final boolean isContentVisible(){
        return contentVisible;
    }

    public final void setHeaderVisible(boolean bool){
        headerVisible = bool;
        if(attached){
            refreshLayout(contentVisible);
        }
    }

    public final void refreshLayout(boolean contentVisible){
        container.removeAllViews();
        //内容从原容器中移除
        if(contentView!=null){
            ViewParent parent = contentView.getParent();
            // An Android View may have only one parent, so adding it to container while it is
            // still inside another group would throw.
            if(parent!=null)
                ((ViewGroup)parent).removeView(contentView);
        }

        // True shows the content alone; false adds the header (only if headerVisible), then the
        // content and the footer.
        if(contentVisible){
            //只添加内容
            container.addView(contentView);
        } else {
            //添加头部、内容、尾部
            if(headerVisible)
                container.addView(header);
            container.addView(contentView);
            container.addView(footer);
        }
    }

}
