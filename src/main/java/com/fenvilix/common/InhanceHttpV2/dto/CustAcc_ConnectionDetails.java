package com.fenvilix.common.InhanceHttpV2.dto;

import android.content.Context;

/**
 * Connection details for the customer account webservice related functions
 */

public class CustAcc_ConnectionDetails extends V2ConnectionDetails {

	public CustAcc_ConnectionDetails(Context context) {
		super(context);
		baseEndpoint = settings.getCustAccountServicePath();
	}

}
