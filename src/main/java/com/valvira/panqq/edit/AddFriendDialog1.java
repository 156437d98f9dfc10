/*
 * An AlertDialog subclass whose only behavior is routing the positive button to onConfirm, which
 * does nothing; selectedAge is written from outside by AgeSelectListener.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

public class AddFriendDialog1 extends AlertDialog implements
        DialogInterface.OnClickListener
{

   

    // 联系人类型ID
    private static ArrayList<Integer> typeIds = new ArrayList<Integer>();
    
    
    /**
     * Package-private so AgeSelectListener can store the picked row index here.
     */
    int selectedAge;
    
    
    public interface OnAgeSetListener
    {
        void onAgeSelect(int age, int gender);
    }

    protected AddFriendDialog1()
    {
        super(null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
        case BUTTON_POSITIVE:
            onConfirm();
            break;
        }
    }

    private void onConfirm()
    {
       
    }

}
