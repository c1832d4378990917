/*
 * Lists document names, one checkbox per row, so the user can mark documents. The mark is stored
 * in each MediaDocumentInformation's selected flag, and getBox collects the marked entries.
 * Checkbox visibility follows MainClass's pdfDialogSelectedStaus, and each row bind sets
 * pdfOpenSelectedStatus.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;

import java.util.ArrayList;

public class PdfListDocumentAdapter extends BaseAdapter
{
    Context context;
    /**
     * Kept by reference, so checkbox changes write straight into the caller's
     * MediaDocumentInformation objects.
     */
    public ArrayList<MediaDocumentInformation> objects;
    MainClass mainObj;
    LayoutInflater inflater;

    public PdfListDocumentAdapter(Context context, ArrayList<MediaDocumentInformation> Results)
    {
        this.context = context;
        this.objects = Results;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainObj = MainClass.getMainObj();
    }

    MediaDocumentInformation getDocumentAt(int position)
    {
        return (MediaDocumentInformation) getItem(position);
    }

    public ArrayList<MediaDocumentInformation> getBox()
    {
        // Returns a new list of the selected documents in list order; it is empty when none are
        // marked.
        ArrayList<MediaDocumentInformation> box = new ArrayList<MediaDocumentInformation>();
        for (MediaDocumentInformation mediaDocumentInformation : objects)
        {
            if (mediaDocumentInformation.selected)
                box.add(mediaDocumentInformation);
        }
        return box;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        if (view == null)
        {
            view = inflater.inflate(R.layout.documentlistadapter, viewGroup, false);
        }

        MediaDocumentInformation p = getDocumentAt(i);
        ((TextView) view.findViewById(R.id.mediaFileName)).setText(p.docName);
        CheckBox cbBuy = (CheckBox) view.findViewById(R.id.check_box_file_delete);
        // The tag is set before setChecked. If setChecked fires the listener on a recycled view,
        // the write then goes to the document at this position, not to the row the view showed
        // before.
        cbBuy.setOnCheckedChangeListener(checkChangeListener);
        cbBuy.setTag(i);
        cbBuy.setChecked(p.selected);
        // Set on every row bind, including when the list is only redrawn.
        mainObj.pdfOpenSelectedStatus = true;
        if (mainObj.pdfDialogSelectedStaus)
            cbBuy.setVisibility(View.VISIBLE);
        else
            cbBuy.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * One listener is shared by all rows; the position tag picks which document's selected flag is
     * updated.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            getDocumentAt((Integer) buttonView.getTag()).selected = isChecked;
        }
    };

}
