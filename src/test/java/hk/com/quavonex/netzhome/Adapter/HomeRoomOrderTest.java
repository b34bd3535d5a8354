package hk.com.quavonex.netzhome.Adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;

/** Dragging in the rooms grid and the home settings list: what order the lists (the screens' own) end in. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoomOrderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aDraggedRoomShiftsTheOthersAndAHomeNeverGoesBelowTheAddRow() {
        ArrayList<PlaceGroupRoom> rooms = new ArrayList<>();
        for (String name : new String[]{"A", "B", "C"}) rooms.add(new PlaceGroupRoom(name, name, "0", null, null, "0", "h"));
        RoomListAdapter roomList = new RoomListAdapter(context, rooms, null);
        roomList.onItemMove(0, 2);
        assertEquals(List.of("B", "C", "A"), names(roomList.getRooms()));
        roomList.onItemMove(2, 1);
        assertEquals(List.of("B", "A", "C"), names(rooms));

        ArrayList<PlaceGroup> homes = new ArrayList<>(List.of(new PlaceGroup("000000a1", "Flat", null), new PlaceGroup("000000b2", "Cottage", null)));
        HomeSettingListAdapter homeList = new HomeSettingListAdapter(context, homes, null);
        homeList.onItemMove(0, 2);
        assertEquals("Flat", homes.get(0).getName());
        homeList.onItemMove(1, 0);
        assertEquals("Cottage", homes.get(0).getName());
        assertEquals(0xb2, homeList.getItemId(0));
        assertEquals(0, homeList.getItemId(2));
    }

    private static List<String> names(List<PlaceGroupRoom> rooms) {
        List<String> names = new ArrayList<>();
        for (PlaceGroupRoom room : rooms) names.add(room.getName());
        return names;
    }
}
