package com.fenvilix.stub;

/** The backend stand-in's calls for device test results and screen-image uploads. */
class DeviceTestRoutes implements Backend.Routes {

    @Override
    public Backend.Reply route(Backend backend, String method, String path, String body, String baseUrl) {
        return null;
    }
}
