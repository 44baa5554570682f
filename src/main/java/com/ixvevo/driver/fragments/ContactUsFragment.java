package com.ixvevo.driver.fragments;

import com.ixvevo.driver.R;
import com.ixvevo.driver.utils.Links;

/**
 * this screen loads the contact us page in a web view, as the about us screen does
 */
public class ContactUsFragment extends AboutUsFragment {

    public ContactUsFragment() {
        url = Links.CONTACT_US_URL;
        title = "Contact Us";
        menuId = R.id.nav_contact_us;
    }
}
