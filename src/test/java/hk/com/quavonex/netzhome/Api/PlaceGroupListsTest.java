/*
 * Seeds two homes for the owner, the first with two rooms, and drives QuavonexAPI directly rather
 * than through a screen. Every onSuccess and onFail callback kind is recorded in told, so the test
 * can check the exact sequence of callbacks, while onSuccessWithJson is ignored. Between two home
 * listings, a PNG thumbnail is uploaded for the second home, so the second listing exercises photo
 * caching. The rooms of the first home are then listed and checked for order, type defaults and
 * their home id.
 */
package hk.com.quavonex.netzhome.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import start.AppTest;

/** The homes and rooms lists as QuavonexAPI reads the cloud's replies. */
public class PlaceGroupListsTest extends AppTest {

    @Override
    protected String seed() throws IOException {
        try {
            // org.json accepts this lenient text with single quotes and unquoted names; the second
            // room has no type and the second home has no rooms.
            return new JSONObject(super.seed()).put("homes", new JSONArray("[{username: 'alice@example.com', name: 'Town flat',"
                    + " rooms: [{name: Kitchen, type: '9'}, {name: Hall}]}, {username: 'alice@example.com', name: Cottage}]")).toString();
        } catch (org.json.JSONException e) {
            // Wrapping the JSONException keeps the IOException signature of the overridden seed.
            throw new IOException(e);
        }
    }

    @Test
    public void homesAndRoomsComeInTheCloudsOrderWithTheirHomeAndAHomesPhotoIsCached() throws Exception {
        logIn("alice@example.com", "alice123");
        List<QuavonexAPI.QuavonexAPICallback> told = new ArrayList<>();
        QuavonexAPI api = new QuavonexAPI(new QuavonexAPI.Callback() {
            public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) { told.add(callback); }
            public void onFail(QuavonexAPI.QuavonexAPICallback callback) { told.add(callback); }
            public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject json) { }
        });
        api.listPlaceGroup();
        app.settle(1000);
        String cottage = api.getPlaceGroups().get(1).getId();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // A blank 40 by 30 PNG, Base64 encoded, becomes the second home's thumbnail through the
        // cloud API.
        ask("smart/place_group/update", "id", cottage, "thumbnail", Base64.getEncoder().encodeToString(png.toByteArray()));

        api.listPlaceGroup();
        app.settle(1000);
        List<PlaceGroup> homes = api.getPlaceGroups();
        assertEquals("Town flat", homes.get(0).getName());
        assertEquals("Cottage", homes.get(1).getName());
        assertNull(homes.get(0).getImage());
        // The home without a photo has a null image, and the one with a photo has its image set to
        // its cached path.
        assertEquals(homes.get(1).getImagePath(), homes.get(1).getImage());

        api.listPlaceGroupRoom(homes.get(0).getId());
        app.settle(1000);
        List<PlaceGroupRoom> rooms = api.getRooms();
        assertEquals(2, rooms.size());
        assertEquals("Kitchen", rooms.get(0).getName());
        assertEquals("9", rooms.get(0).getType());
        // The room seeded without a type reads back as "0".
        assertEquals("0", rooms.get(1).getType());
        assertEquals(homes.get(0).getId(), rooms.get(1).getGroupId());
        assertNull(rooms.get(1).getImage());
        // Two listings give two onListPlace callbacks, followed by one onViewPlace and then the
        // room listing's onListRoom; the list must match exactly, count and order included.
        assertEquals(List.of(QuavonexAPI.QuavonexAPICallback.onListPlace, QuavonexAPI.QuavonexAPICallback.onListPlace,
                QuavonexAPI.QuavonexAPICallback.onViewPlace, QuavonexAPI.QuavonexAPICallback.onListRoom), told);
    }
}
