/*
 * Fills a RecyclerView with a list made of one section header followed by the three
 * UnsupportedFormat entries, each shown as a label with a two-layer icon. getItemViewType maps
 * each list entry to an ItemType ordinal, onCreateViewHolder turns that ordinal back into a header
 * or format-info holder, and onBindViewHolder fills that holder from the same list entry. Every
 * string, drawable, color, layout and view id is looked up by name through GiniPlugin rather than
 * through R constants, and the enums resolve their ids once, when each enum class is first
 * initialized.
 */
package uc.unicredit.plugin;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PDFErrorAdapter extends RecyclerView.Adapter<PDFErrorAdapter.FormatItemViewHolder> {

    /**
     * Mixes SectionHeader and FormatInfo constants, so binding depends on every non-header entry
     * implementing FormatInfo, or the casts in onBindViewHolder fail.
     */
    private final List<Enum> mItems;

    /**
     * Lets binding read label and tint resource ids without knowing which enum an entry came from.
     */
    interface FormatInfo {
        int getIconBackground();
        int getIconForeground();
        int getIconForegroundTint();
        int getLabel();
    }

    private enum SectionHeader {
        HEADER_PDF_ERROR(getStaticAppResource("gc_tipps_pdf", "string")),
        ;

        /**
         * String resource id, resolved by name when the enum class is initialized.
         */
        final int title;

        SectionHeader(final int title) {
            this.title = title;
        }
    }

    /**
     * All three constants share the same icon background, foreground and tint ids; only the label
     * differs.
     */
    private enum SupportedFormat implements FormatInfo {
        PRINTED_INVOICES(getStaticAppResource("gc_supported_format_printed_invoices", "string")),
        SINGLE_PAGE_AS_JPEG_PNG_GIF(getStaticAppResource("gc_supported_format_single_page_as_jpeg_png_gif", "string")),
        PDF(getStaticAppResource("gc_supported_format_pdf", "string"));

        private final int mLabel;
        private final int mIconBackground;
        private final int mIconForeground;
        private final int mIconForegroundTint;

        /**
         * The ids come from getStaticAppResource, which needs GiniPlugin's activity at the moment
         * the enum class is first loaded; after that they stay fixed for the life of the class.
         */
        SupportedFormat(final int label) {
            this.mLabel = label;
            mIconBackground = getStaticAppResource("gc_format_info_supported_icon_background", "drawable");
            mIconForeground = getStaticAppResource("gc_format_info_supported_icon_foreground", "drawable");
            mIconForegroundTint = getStaticAppResource("gc_supported_formats_item_supported_icon_foreground", "color");
        }

        @Override
        public int getIconBackground() {
            return mIconBackground;
        }

        @Override
        public int getIconForeground() {
            return mIconForeground;
        }

        @Override
        public int getIconForegroundTint() {
            return mIconForegroundTint;
        }

        @Override
        public int getLabel() {
            return mLabel;
        }

    }
    /**
     * Same shape as SupportedFormat, but with the unsupported drawables and tint for every
     * constant; labels come from the gc_pdf_* strings.
     */
    private enum UnsupportedFormat implements FormatInfo {
        HANDWRITING(getStaticAppResource("gc_pdf_invoice", "string")),
        PHOTOS_OF_SCREENS(getStaticAppResource("gc_pdf_native", "string")),
        SCANNED_PDF(getStaticAppResource("gc_pdf_scanned", "string"));
        private final int mLabel;
		
        private final int mIconBackground;
        private final int mIconForeground;
        private final int mIconForegroundTint;

        UnsupportedFormat(final int label) {

            mLabel = label;

            mIconBackground = getStaticAppResource("gc_format_info_unsupported_icon_background", "drawable");
            mIconForeground = getStaticAppResource("gc_format_info_unsupported_icon_foreground", "drawable");
            mIconForegroundTint = getStaticAppResource("gc_supported_formats_item_unsupported_icon_foreground", "color");
        }

        @Override
        public int getIconBackground() {
            return mIconBackground;
        }

        @Override
        public int getIconForeground() {
            return mIconForeground;
        }

        @Override
        public int getIconForegroundTint() {
            return mIconForegroundTint;
        }

        @Override
        public int getLabel() {
            return mLabel;
        }
		
    }

    /**
     * The ordinal is the int view type passed from getItemViewType to onCreateViewHolder, so both
     * sides always agree, whatever the constant order.
     */
    enum ItemType {
        HEADER, FORMAT_INFO;

        /**
         * Example: ordinal 1 gives FORMAT_INFO, while 2 throws IllegalArgumentException because
         * there are only two values.
         */
        static ItemType fromOrdinal(final int ordinal) {
            if (ordinal < values().length) {
                return values()[ordinal];
            } else {
                throw new IllegalArgumentException("Ordinal out of bounds: ordinal ("
                        + ordinal + ") was not less than nr of values ("
                        + values().length + ")");
            }
        }
    }

    /**
     * Builds [HEADER_PDF_ERROR, HANDWRITING, PHOTOS_OF_SCREENS, SCANNED_PDF], so getItemCount is 4
     * and positions 1 to 3 are format rows.
     */
    private List<Enum> setUpItems() {
        final ArrayList<Enum> items = new ArrayList<>();
        items.add(SectionHeader.HEADER_PDF_ERROR);
        Collections.addAll(items, UnsupportedFormat.values());
        return items;
    }

    PDFErrorAdapter() {
        mItems = setUpItems();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        final ItemType itemType;
        // Only SectionHeader entries become HEADER; anything else is treated as format info.
        if (mItems.get(position) instanceof SectionHeader) {
            itemType = ItemType.HEADER;
        } else {
            itemType = ItemType.FORMAT_INFO;
        }
        return itemType.ordinal();
    }
	
	/**
	 * Static so the enum constructors, which have no adapter instance, can resolve ids by name and
	 * type.
	 */
	public static int getStaticAppResource( String name, String type ) {
        return GiniPlugin.getAppResource(GiniPlugin.getActivity(), name, type);
	}
    public int getAppResource( String name, String type ) {
        return GiniPlugin.getAppResource(GiniPlugin.getActivity(), name, type);
	}

    @Override
    public void onBindViewHolder(final FormatItemViewHolder holder, final int position) {

        // The holder was created from this position's view type, so its class matches the entry
        // type at mItems.get(position).
        if (holder instanceof HeaderItemViewHolder) {
            final HeaderItemViewHolder headerHolder = (HeaderItemViewHolder) holder;
            final SectionHeader item = (SectionHeader) mItems.get(position);
            headerHolder.title.setText(item.title);
        } else if (holder instanceof FormatInfoItemViewHolder) {
            final FormatInfoItemViewHolder infoHolder = (FormatInfoItemViewHolder) holder;
            final FormatInfo item = (FormatInfo) mItems.get(position);

            final int iconBackgroundId;
            final int iconForegroundId;
            final int labelId;

            labelId = item.getLabel();
            infoHolder.label.setText(labelId);

            // Icons are chosen by position, not from the item's own icon ids: with the list from
            // setUpItems, position 3 (SCANNED_PDF) gets the unsupported drawables and positions 1
            // and 2 get the supported ones. Adding or reordering entries changes which row gets
            // which look.
            if (position == 3) {
                iconForegroundId = getAppResource("gc_format_info_unsupported_icon_foreground", "drawable");
                infoHolder.foregroundIcon.setImageResource(iconForegroundId);
                iconBackgroundId = getAppResource("gc_format_info_unsupported_icon_background", "drawable");
                infoHolder.backgroundIcon.setImageResource(iconBackgroundId);
            } else {
                iconForegroundId = getAppResource("gc_format_info_supported_icon_foreground", "drawable");
                infoHolder.foregroundIcon.setImageResource(iconForegroundId);
                iconBackgroundId = getAppResource("gc_format_info_supported_icon_background", "drawable");
                infoHolder.backgroundIcon.setImageResource(iconBackgroundId);
            }

            // The tint comes from the item itself, so every UnsupportedFormat row gets the
            // unsupported tint, even on rows drawn with the supported drawables; MULTIPLY
            // multiplies each icon pixel's colour by the tint.
            final int foregroundTint = androidx.core.content.ContextCompat.getColor(
                    infoHolder.itemView.getContext(), item.getIconForegroundTint());
            infoHolder.foregroundIcon.setColorFilter(foregroundTint, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public FormatItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is the ItemType ordinal that getItemViewType returned for this row.
        final PDFErrorAdapter.ItemType type = PDFErrorAdapter.ItemType.fromOrdinal(viewType);
        switch (type) {
            case HEADER:
                return createHeaderItemViewHolder(parent);
            case FORMAT_INFO:
                return createFormatInfoItemViewHolder(parent);
            default:
                throw new IllegalStateException("Unknown ItemType: " + type);
        }
    }

    /**
     * Common base so the adapter has a single holder type parameter; it is an inner class because
     * the subclasses call the adapter's getAppResource.
     */
    class FormatItemViewHolder extends RecyclerView.ViewHolder {

        FormatItemViewHolder(final View itemView) {
            super(itemView);
        }
    }

    private FormatItemViewHolder createHeaderItemViewHolder(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the root its layout params.
        final View itemView = inflater.inflate(getAppResource("gc_item_format_header", "layout"), parent, false);
        return new HeaderItemViewHolder(itemView);
    }

    private FormatItemViewHolder createFormatInfoItemViewHolder(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(getAppResource("gc_item_format_info", "layout"), parent, false);
        return new FormatInfoItemViewHolder(itemView);
    }

    private class HeaderItemViewHolder extends FormatItemViewHolder {

        final TextView title;

        HeaderItemViewHolder(final View itemView) {
            super(itemView);
            // The id is resolved by name once per holder creation, not on every bind.
            title = itemView.findViewById(getAppResource("gc_supported_formats_item_header", "id"));
        }
    }

    private class FormatInfoItemViewHolder extends FormatItemViewHolder {

        final TextView label;
        final ImageView backgroundIcon;
        final ImageView foregroundIcon;

        FormatInfoItemViewHolder(final View itemView) {
            super(itemView);
            // The three views are looked up once here and reused each time this holder is rebound.
            label = itemView.findViewById(getAppResource("gc_format_info_item_label", "id"));
            backgroundIcon = itemView.findViewById(getAppResource("gc_format_info_item_icon_background", "id"));
            foregroundIcon = itemView.findViewById(getAppResource("gc_format_info_item_icon_foreground", "id"));
        }
    }

}
