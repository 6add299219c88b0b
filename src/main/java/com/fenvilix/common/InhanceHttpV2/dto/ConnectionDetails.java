/*
 * Plain mutable holder for server URL, endpoint path, brand ID and tag code.
 */
package com.fenvilix.common.InhanceHttpV2.dto;

public class ConnectionDetails {
    public String baseUrl = "";
    public String baseEndpoint = "";
    public String brandId = "";
    public String tagCode = "";
}
