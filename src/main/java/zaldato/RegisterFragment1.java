/*
 * Builds the first registration wizard page, which collects first name, last name and mobile
 * number and pre-fills them from stored registration data. newInstance packs the page number and
 * title into the argument bundle, and onCreate reads them back. onCreateView inflates the layout,
 * fills the fields and wires the Next button. When stored registration data has no mobile, the
 * number is taken from the first mobile row of ISACODBAdapter. On Next the three fields are
 * checked in turn; if they pass, the values are saved and the parent activity's pager moves to
 * item 1.
 */
package zaldato;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import database.EMDADDBAdapter;
import database.ISACODBAdapter;

import ir.landatix.isaco.R;

/**
 * The Registration Page 1 Fragment class <br>
 * Contains the properties and methods for the first Registration Wizard page
 *
 */
public class RegisterFragment1 extends Fragment
{
    /**
     * The Fragment's page number
     */
    private int page;
    /**
     * The Fragment's Title
     */
    private String title;

    /**
     * Fragment instantiation
     * @return RegisterFragment1 Object
     */
    public static RegisterFragment1 newInstance(int page, String title)
    {
        // Values travel in the argument Bundle rather than in fields so the framework can rebuild
        // the fragment with the same page and title; the keys must match the ones onCreate reads.
        RegisterFragment1 fragmentFirst = new RegisterFragment1();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    public void refresh()
    {
    }

    /**
     * Onload method <br>
     * get the page number and the title from the arguments
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires that the fragment was created through newInstance, since arguments are read
        // without a null check; the page falls back to 0 when the key is absent.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    /**
     * Mobile Validator
     * @return true when the number starts with 09 and is 11 characters long
     */
    boolean validPhoneNumber(EditText edit)
    {
        // Returns true only when both tests pass, e.g. "09123456789" starts with "09" and has 11
        // characters, while "9123456789" fails the prefix test and "0912345678" fails the length
        // test.
        boolean retValue = false;
        String text = edit.getText().toString();
        if (text.startsWith("09"))
        {
            if (text.length() == 11)
            {
                retValue = true;
            }
        }
        return retValue;

    }

    /**
     * The Fragment after onLoad and before onStart <br>
     * Contains Input Text fields, initial data, callbacks and listeners object implementations
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        final View view = inflater.inflate(R.layout.register_fragment1, container, false);
        // handler is final because the Next listener below reuses it to save the edited values;
        // handler1 is only used for the mobile fallback.
        final EMDADDBAdapter handler = new EMDADDBAdapter(getActivity());
        ISACODBAdapter handler1 = new ISACODBAdapter(getActivity());
        String firstName = handler.getRegistrationData("firstname");
        String lastName = handler.getRegistrationData("lastname");
        String phone = handler.getRegistrationData("mobile");
        // The fallback applies only when no mobile is stored in registration data, and then only
        // if at least one mobile row exists, taking the row with id "1".
        if (phone.equals(""))
        {
            if (handler1.numberOfMobileRows() > 0)
            {
                phone = handler1.getMobile("1");
            }
            else
            {
                phone = "";
            }
        }

        // Each field is filled only when a stored value is non-empty, so an empty value leaves the
        // layout's own content in place.
        if (!firstName.equals(""))
        {

            EditText FirstName = (EditText) view.findViewById(R.id.RegisterName);

            FirstName.setText(firstName);
        }
        if (!lastName.equals(""))
        {

            EditText LastName = (EditText) view.findViewById(R.id.RegisterFamily);

            LastName.setText(lastName);
        }
        if (!phone.equals(""))
        {
            EditText Phone = (EditText) view.findViewById(R.id.RegisterPhone);
            Phone.setText(phone);
        }

        view.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Checks run in a fixed order: phone filled, family filled, name filled, then
                // phone format. The first failure shows its own long toast, so one tap shows one
                // message; e.g. empty name plus a valid phone shows only the name message.
                if (((EditText) view.findViewById(R.id.RegisterPhone)).getText().length() > 0)
                {
                    if (((EditText) view.findViewById(R.id.RegisterFamily)).getText().length() > 0)
                    {
                        if (((EditText) view.findViewById(R.id.RegisterName)).getText().length() > 0)
                        {
                            if (validPhoneNumber((EditText) view.findViewById(R.id.RegisterPhone)))
                            {
                                // The keyboard is hidden before the pager moves so it does not
                                // stay over the next page.
                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                // Values are read again at click time, so edits made after the
                                // pre-fill are the ones saved.
                                String firstName = ((EditText) view.findViewById(R.id.RegisterName)).getText().toString();
                                String lastName = ((EditText) view.findViewById(R.id.RegisterFamily)).getText().toString();
                                String phone = ((EditText) view.findViewById(R.id.RegisterPhone)).getText().toString();
                                // Saved under the same keys onCreateView reads, so returning to
                                // this page restores them; after saving, the activity's pager
                                // switches to item 1.
                                handler.updateRegistrationData("firstname", firstName);
                                handler.updateRegistrationData("lastname", lastName);
                                handler.updateRegistrationData("mobile", phone);
                                ((RegisterActivity) getActivity()).mPager.setCurrentItem(1);

                            }
                            else
                            {
                                // Reached only when all three fields are non-empty but
                                // validPhoneNumber rejects the number.
                                Toast.makeText(getActivity(), "شماره تلفن صحیح نمی باشد لطفا کنترل نمایید", Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "لطفا نام را به طور صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "لطفا نام خانوادگی را به طور صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "لطفا شماره موبایل را صحیح و کامل وارد نمایید", Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }

}
