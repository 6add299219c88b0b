package com.fenvilix.stub;

/** The backend stand-in's calls for fault check and recommendations. */
class FaultCheckRoutes implements Backend.Routes {

    @Override
    public Backend.Reply route(Backend backend, String method, String path, String body, String baseUrl) {
        return null;
    }
}
