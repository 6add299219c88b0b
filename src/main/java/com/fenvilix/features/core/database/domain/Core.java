/*
 * Persists sign-in and device data through LoginDao and DeviceDao, creating a new DAO from the
 * given Context on each call. saveLogin upserts a login keyed by username. addDevices replaces the
 * whole device table inside one transaction. isLoginExpired compares a stored expiry with the
 * current clock.
 */
package com.fenvilix.features.core.database.domain;

import android.content.Context;

import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;

import java.util.Date;
import java.util.Set;

public class Core
{
    public Core() {}

    /**
     * Looks the login up by username and then either updates that row or inserts a new one. Both
     * paths copy key, secret and expiry from the access token and mark the login signed in.
     */
    public void saveLogin(Context context, String username, UserAccessDTO userAccessDTO)
    {
        LoginDao ldao = new LoginDao(context);

        Login login = ldao.getLogin(username);
        if (login != null)
        { // login exists in database, so update and set signed in to true
            // update login info in database
            login.key = userAccessDTO.getAccessTokenDTO().getKey();
            login.secret = userAccessDTO.getAccessTokenDTO().getSecret();
            // The token expiry goes to new Date(long), so it is read as milliseconds since the
            // epoch.
            login.expiry = new Date(userAccessDTO.getAccessTokenDTO().getExpiry());
            login.signedIn = true;
            ldao.update(login);
        } else { // login does not exist in database, so insert
            Login newLogin = new Login();
            newLogin.email = username;
            newLogin.key = userAccessDTO.getAccessTokenDTO().getKey();
            newLogin.secret = userAccessDTO.getAccessTokenDTO().getSecret();
            newLogin.expiry = new Date(userAccessDTO.getAccessTokenDTO().getExpiry());
            newLogin.signedIn = true;

            ldao.insert(newLogin);
        }
    }

    public void addDevices(Context context, Set<DeviceDTO> devices)
    {

        DeviceDao dao = new DeviceDao(context);
        // The purge and every insert share this transaction, so if any step throws, endTransaction
        // rolls back and the previous device list is kept.
        dao.getDatabase().beginTransaction();
        try
        {
        dao.purge();
        Device deviceToAdd;

        for(DeviceDTO d : devices)
        {
            deviceToAdd = new Device();

            deviceToAdd.tagCode = d.getTagCode();
            deviceToAdd.name = d.getName();
            // A device with no name falls back to its model number; with neither, the name stays
            // null.
            if (deviceToAdd.name == null)
                if (d.getModel() != null)
                    deviceToAdd.name = d.getModel().getModelNumber();

            deviceToAdd.setData(d);
            deviceToAdd.lastSeen = d.getLastSeen();

            dao.insert(deviceToAdd);
        }

        dao.getDatabase().setTransactionSuccessful();
        }
        finally
        {
            dao.getDatabase().endTransaction();
        }
    }

    /**
     * A null login or a login with no expiry counts as expired; otherwise it is expired only once
     * now is strictly after the expiry.
     */
    public static boolean isLoginExpired(Login l)
    {
        if (l != null && l.expiry != null)
        {
            final Date expiry = l.expiry;
            final Date now = new Date();
            // if now is after expiry time then expired
            return now.after(expiry);
        }

        return true;
    }
}
