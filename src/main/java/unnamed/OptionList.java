/*
 * A titled list of choices stored as NamedImage items whose visible flag serves as the checked
 * state. Mode 2 shows check boxes; any other mode shows radio buttons in one RadioGroup. Views are
 * built lazily: mutators only set needsBuild or needsSync, and getView rebuilds, then copies item
 * flags into the widgets. Queries go the other way, calling readViews to pull the widgets' checked
 * states back into the items before answering.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class OptionList extends Widget
{
    TextView titleView;
    ArrayList items;
    ArrayList checkBoxes;
    ArrayList radioButtons;
    RadioGroup radioGroup;
    /**
     * Set when items change and widgets must be recreated; cleared by getView.
     */
    boolean needsBuild;
    /**
     * Set when item flags change and widgets must be updated; cleared by getView.
     */
    boolean needsSync;
    String title;
    int mode;

    public OptionList(String title, int mode)
    {
        items = new ArrayList();
        checkBoxes = new ArrayList();
        radioButtons = new ArrayList();
        radioGroup = new RadioGroup(AppContext.getActivity());
        needsBuild = true;
        needsSync = true;
        this.title = title;
        this.mode = mode;
        requestRebuild();
    }

    /**
     * Each label becomes an unchecked item with no image.
     */
    public OptionList(String s, int mode, String labels[], Image images[])
    {
        this(s, mode);
        for(int i = 0; i < labels.length; i++)
        {
            NamedImage namedImage = new NamedImage(labels[i], null, false);
            items.add(namedImage);
        }
        requestRebuild();
    }

    public int addItem(String s, Image img)
    {
        NamedImage namedImage = new NamedImage(s, img, false);
        items.add(namedImage);
        requestRebuild();
        // Returns the new item's index, e.g. 2 after two earlier items.
        return items.size() - 1;
    }

    public void requestRebuild()
    {
        needsBuild = true;
    }

    /**
     * Sets the flag on item i only; an out-of-range i changes nothing but still requests a sync.
     */
    public void setItemChecked(int i, boolean visible)
    {
        for(int j = 0; j < items.size(); j++)
        {
            NamedImage ni = (NamedImage)items.get(j);
            if(i == j)
            {
                ni.visible = visible;
                items.set(j, ni);
            }
        }

        requestSync();
    }

    public boolean isItemChecked(int i)
    {
        // Pulls widget states first so a tap is reflected; ArrayList throws for an out-of-range i.
        readViews();
        NamedImage ni = (NamedImage)items.get(i);
        return ni.visible;
    }

    public void requestSync()
    {
        needsSync = true;
    }

    public void build()
    {
        // 1 is vertical; removeAllViews leaves an empty column for the title at position 0.
        setOrientation(1);
        removeAllViews();
        titleView = new TextView(AppContext.getActivity());
        // Style 1 is bold.
        titleView.setTypeface(AppContext.getTypeface(), 1);
        titleView.setTextSize(Font.getDefault().getSize());
        titleView.setTextColor(AppContext.textColor);
        titleView.setText(title);
        addView(titleView, 0);
        int i = 0;
        if(mode == 2)
        {
            checkBoxes = new ArrayList();
            for(Iterator iterator = items.iterator(); iterator.hasNext(); i++)
            {
                NamedImage ni = (NamedImage)iterator.next();
                CheckBox cb = new CheckBox(AppContext.getActivity());
                cb.setTypeface(AppContext.getTypeface());
                cb.setTextSize(Font.getDefault().getSize());
                cb.setTextColor(AppContext.textColor);
                cb.append(ni.text);
                cb.setChecked(ni.visible);
                checkBoxes.add(cb);
                // Ids equal item indices, and each box goes at i + 1, below the title.
                cb.setId(i);
                addView(cb, i + 1);
            }

        } else
        {
            radioButtons = new ArrayList();
            // The group is reused across builds, so its old buttons are cleared before it returns
            // to position 1.
            radioGroup.removeAllViews();
            RadioButton rb;
            // The loop update adds each button to the group and advances i after the body has set
            // its id.
            for(Iterator iterator1 = items.iterator(); iterator1.hasNext(); radioGroup.addView(rb, i++))
            {
                NamedImage ni = (NamedImage)iterator1.next();
                rb = new RadioButton(AppContext.getActivity());
                rb.setTypeface(AppContext.getTypeface());
                rb.setTextSize(Font.getDefault().getSize());
                rb.setTextColor(AppContext.textColor);
                rb.append(ni.text);
                rb.setChecked(ni.visible);
                radioButtons.add(rb);
                rb.setId(i);
            }

            addView(radioGroup, 1);
        }
    }

    /**
     * Expects widget lists at least as long as items, which holds after build; getView runs build
     * before this when both flags are set.
     */
    public void refreshViews()
    {
        if(mode == 2)
        {
            for(int i = 0; i < items.size(); i++)
            {
                CheckBox cb = (CheckBox)checkBoxes.get(i);
                NamedImage ni = (NamedImage)items.get(i);
                if(ni.visible != cb.isChecked())
                    cb.setChecked(ni.visible);
            }

        } else
        {
            for(int j = 0; j < items.size(); j++)
            {
                RadioButton rb = (RadioButton)radioButtons.get(j);
                NamedImage ni = (NamedImage)items.get(j);
                if(ni.visible != rb.isChecked())
                    rb.setChecked(ni.visible);
            }

        }
    }

    public View getView()
    {
        if(needsBuild)
        {
            build();
            needsBuild = false;
        }
        if(needsSync)
        {
            refreshViews();
            needsSync = false;
        }
        return this;
    }

    /**
     * Loops stop at the shorter list, so items added since the last build keep their own flags.
     */
    public void readViews()
    {
        if(mode == 2)
        {
            for(int i = 0; i < items.size() && i < checkBoxes.size(); i++)
            {
                CheckBox cb = (CheckBox)checkBoxes.get(i);
                NamedImage ni = (NamedImage)items.get(i);
                if(ni.visible != cb.isChecked())
                {
                    ni.visible = cb.isChecked();
                    items.set(i, ni);
                }
            }

        } else
        {
            for(int j = 0; j < items.size() && j < radioButtons.size(); j++)
            {
                RadioButton rb = (RadioButton)radioButtons.get(j);
                NamedImage ni = (NamedImage)items.get(j);
                if(ni.visible != rb.isChecked())
                {
                    ni.visible = rb.isChecked();
                    items.set(j, ni);
                }
            }

        }
    }

    /**
     * Returns the first item whose flag is set: flags [false, true, true] give 1; all false, or an
     * empty list, give 0.
     */
    public int getSelectedIndex()
    {
        readViews();
        int i = 0;
        NamedImage ni;
        for(Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            ni = (NamedImage)iterator.next();
            if(ni.visible)
                break;
            i++;
        }

        // With no item set the loop ends with i equal to the size, which falls back to 0.
        if(i >= items.size())
            i = 0;
        return i;
    }

    /** Text of the row getSelectedIndex names, or "" for an empty list. */
    public String getSelectedText()
    {
        int i = getSelectedIndex();
        return i < items.size() ? ((NamedImage)items.get(i)).text : "";
    }
}
