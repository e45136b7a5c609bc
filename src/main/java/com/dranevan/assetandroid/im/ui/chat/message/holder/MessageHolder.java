/*
 * Base for every chat row holder, together with the factory that builds them. Each holder takes
 * the MessageStyle from getInstance and starts with its whole item view as contentView, and
 * subclasses implement bind. HolderFactory.create maps the view type from
 * MessageAdapter.getItemViewType to a holder class and a layout, then links the holder back to its
 * adapter.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.ui.chat.message.MessageAdapter;
import com.dranevan.assetandroid.im.ui.chat.message.MessageLayout;
import com.dranevan.assetandroid.im.ui.chat.message.MessageLayoutUI;

public abstract class MessageHolder extends RecyclerView.ViewHolder {
    /**
     * Set by HolderFactory.create for every holder except the header holder.
     */
    public MessageAdapter adapter;
    protected MessageLayout.ItemClickListener clickListener;

    /**
     * Starts as the whole item view; subclasses look their own views up in it.
     */
    protected View contentView;

    public MessageLayoutUI.MessageStyle style;

    public MessageHolder(View itemView) {
        super(itemView);
        style = MessageLayoutUI.MessageStyle.getInstance();
        contentView = itemView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The cast means only a MessageAdapter may be passed here.
        this.adapter = (MessageAdapter) adapter;
    }

    public void setClickListener(MessageLayout.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public abstract void bind(final ASMessageInfo msg, final int position);

    public static class HolderFactory {
        public static RecyclerView.ViewHolder create(ViewGroup parent, RecyclerView.Adapter adapter, int viewType) {
            // Inflated with the application context. attachToRoot is false, so the parent only
            // supplies layout params.
            LayoutInflater inflater = LayoutInflater.from(ASApplication.getAppContext());
            View view;
            // The header type returns early, so its holder never gets setAdapter.
            if (viewType == -99) {
                view = inflater.inflate(R.layout.im_message_adapter_content_header, parent, false);
                return new HiddenMessageHolder(view);
            }
            TimedMessageHolder holder;
            // Every type of 256 or more is drawn as a tips row with the empty layout.
            if (viewType >= 256) {
                view = inflater.inflate(R.layout.im_message_adapter_item_empty, parent, false);
                holder = new TipsMessageHolder(view);
            } else {
                // Types 0, 32, 136, 138, 142, 146 and 147 use the content layout, and 139, 140 and
                // 141 use the empty layout. Any other type, such as the 144 fallback or 145,
                // becomes a tips row.
                switch (viewType) {
                    case 0:
                        view = inflater.inflate(R.layout.im_message_adapter_item_content, parent, false);
                        holder = new TextMessageHolder(view);
                        break;
                    case 32:
                        view = inflater.inflate(R.layout.im_message_adapter_item_content, parent, false);
                        holder = new ImageMessageHolder(view);
                        break;
                    case 136:
                        view = inflater.inflate(R.layout.im_message_adapter_item_content, parent, false);
                        holder = new GameInvitationHolder(view);
                        break;
                    case 138:
                        view = inflater.inflate(R.layout.im_message_adapter_item_content, parent, false);
                        holder = new GroupInvitationHolder(view);
                        break;
                    case 139:
                        view = inflater.inflate(R.layout.im_message_adapter_item_empty, parent, false);
                        holder = new GroupJoinApplyHolder(view);
                        break;
                    case 140:
                        view = inflater.inflate(R.layout.im_message_adapter_item_empty, parent, false);
                        holder = new GroupJoinResultHolder(view);
                        break;
                    case 141:
                        view = inflater.inflate(R.layout.im_message_adapter_item_empty, parent, false);
                        holder = new TradeDetailHolder(view);
                        break;
                    case 142:
                        view = inflater.inflate(R.layout.im_message_adapter_item_content, parent, false);
                        holder = new LinkMessageHolder(view);
                        break;
                    case 146:
                        view = inflater.inflate(R.layout.im_message_adapter_item_content, parent, false);
                        holder = new SpecialLinkHolder(view);
                        break;
                    case 147:
                        view = inflater.inflate(R.layout.im_message_adapter_item_content, parent, false);
                        holder = new StoreMessageHolder(view);
                        break;
                    default:
                        view = inflater.inflate(R.layout.im_message_adapter_item_empty, parent, false);
                        holder = new TipsMessageHolder(view);
                        break;
                }
            }
            holder.setAdapter(adapter);
            return holder;
        }
    }
}
