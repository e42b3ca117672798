/*
 * LinearLayout on the app's activity holding button and option lists plus one selection listener.
 * bindButtons walks indices up to the option count and gives each button whose id equals its index
 * a ButtonReorderListener on this bar.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class OptionBar extends LinearLayout
{
    public ArrayList buttons;
    public ArrayList options;
    public OptionSelectListener listener;
    OptionStyle style;

    public OptionBar()
    {
        super(AppContext.getActivity());
        buttons = new ArrayList();
        options = new ArrayList();
    }

    public void addOption(OptionItem option)
    {
        buttons.add(buttons.size(), option);
    }

    public void setListener(OptionSelectListener listener)
    {
        this.listener = listener;
    }

    public View asView()
    {
        return this;
    }

    public void bindButtons()
    {
        // Reads buttons by the same index, so buttons must hold at least as many entries as
        // options.
        for(int i = 0; i < options.size(); i++)
        {
            Button button = (Button)buttons.get(i);
            if(button.getId() == i)
                button.setOnClickListener(new ButtonReorderListener(this));
        }

    }

    public OptionSelectListener getListener()
    {
        return listener;
    }

}
