/*
 * Tests for the navigation tab (radio_button2) and home area 08 against the map data from
 * messerver.GisServices. map() clicks the row and list entry, lays the screen out at 480×700 so
 * the MapView has a size, and waits for loading. labels() and size() read the text symbols that
 * the screens put in their graphics layer. tap() turns a map point into screen coordinates and
 * sends a down and an up event, then waits for the callout. GisServices.mine is static and shared
 * between tests, so tests that change it put it back in a finally block.
 */
package com.prinerel.mes;

import static com.prinerel.mes.AppDriver.current;
import static com.prinerel.mes.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.TextSymbol;
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.gis.GISActivityWrapper;
import com.prinerel.mes.ui.gis.GISListZt;
import com.prinerel.mes.ui.gis.GISMainActivity;
import com.prinerel.mes.ui.gis.GIS_Aj_Tmp;
import com.prinerel.mes.ui.gis.GIS_Ps_Tmp;
import com.prinerel.mes.ui.gis.GIS_Zt_Tmp;
import com.prinerel.mes.ui.gis.GisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import messerver.GisServices;
import messerver.MesServer;

/** The 导航 tab and home area 08: the GIS maps against the stand-in map server. */
@RunWith(RobolectricTestRunner.class)
public class GisTest {
	/** MAPSERVERALL with its host replaced by serverip */
	static final String MINE_MAP = "^https://127\\.0\\.0\\.1:\\d+/arcgis/rest/services/mine/MapServer$";
	/** The three map screens that ask gisserver for the mine's map: screen, row, list entry. */
	static final Object[][] MAPS = { { GIS_Ps_Tmp.class, "安全监测", "人员监控" }, { GIS_Aj_Tmp.class, "安全监测", "安全监控" },
			{ GIS_Zt_Tmp.class, "矿图查询", "排水系统图" } };

	@Test
	public void navTabAndArea08OfferTheThreeRowsAndTheirLists() {
		MainActivity main = AppDriver.main();
		Activity list = AppDriver.open(8, "安全监测");
		assertTrue(list instanceof GISListZt);
		// Area 08's safety row lists these three entries in this order.
		assertEquals(Arrays.asList("人员监控", "产量监控", "安全监控"), rows(list));

		main.findViewById(R.id.radio_button2).performClick();
		Activity gis = current(GISActivityWrapper.group);
		assertTrue(gis instanceof GisActivity);
		for (String row : new String[] { "煤矿概况", "安全监测", "矿图查询" })
			assertNotNull(AppDriver.find(gis.getWindow().getDecorView(), row));
		AppDriver.click(gis, "矿图查询");
		list = current(GISActivityWrapper.group);
		// The thematic list replaces the title with its own.
		assertEquals("专题地图", title(main));
		assertEquals(Arrays.asList("通风系统图", "防尘系统图", "防火系统图", "避灾路线", "井下运输系统图", "排水系统图", "压风系统图",
				"瓦斯抽放系统图", "井下通信系统图", "井下电气设备布置图"), rows(list));
	}

	@Test
	public void peopleMapLabelsEachStationWithItsCount() {
		AppDriver.main();
		Activity ps = map(GIS_Ps_Tmp.class, "安全监测", "人员监控");
		// The dynamic map service is the first layer; the labels live in a separate graphics
		// layer.
		ArcGISDynamicMapServiceLayer layer = (ArcGISDynamicMapServiceLayer) mapView(ps).getLayers()[0];
		assertTrue(layer.getUrl().matches(MINE_MAP));
		// Index 2 of the layer definitions limits that sublayer to the people stations.
		assertEquals("applyid='people'", layer.getLayerDefinitions().get(2));
		// KZ03 has no count, KZ08 no feature
		assertEquals(Arrays.asList("12人 " + Color.BLUE, "35人 " + Color.BLUE), labels(ps));
	}

	@Test
	public void safetyMapLabelsZoomTapAndClear() {
		MainActivity main = AppDriver.main();
		Activity aj = map(GIS_Aj_Tmp.class, "安全监测", "安全监控");
		// The title follows the entry that was picked.
		assertEquals("安全监控", title(main));
		// the padded id 001A03 matches; the 开停 sensor has no unit; a feature without ACTUALTIMEID gets none
		assertEquals(Arrays.asList("0.52 % " + Color.BLUE, "32 ppm " + Color.RED, "3.6 m/s " + Color.BLUE, "开  " + Color.BLUE),
				labels(aj));
		// Labels start at size 30.
		assertEquals(30, size(aj));

		// Each zoom step changes the label size by 5 (30 → 35 → 25); the label count stays at 4,
		// so the labels are redrawn rather than added.
		zoom(aj, "zoomIn");
		assertEquals(35, size(aj));
		assertEquals(4, labels(aj).size());
		zoom(aj, "zoomOut");
		zoom(aj, "zoomOut");
		assertEquals(25, size(aj));

		// The tap hits a device feature, and its callout lists the fields shown.
		Callout callout = tap(aj, 38403500.0, 3997200.0);
		assertTrue(callout.isShowing());
		for (String line : new String[] { "设备名称： 一氧化碳传感器", "设备规格：GTH500", "数量 ：1", "备注：1201 回风巷" })
			assertNotNull(line, AppDriver.find(callout.getContent(), line));
		main.findViewById(R.id.main_setting_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The setting menu's clear item must hide an open callout.
		AppDriver.click(menu.getContentView(), "清除");
		assertFalse(callout.isShowing());
	}

	@Test
	public void productionMapColoursABrokenMeterRed() {
		AppDriver.main();
		Activity aj = map(GIS_Aj_Tmp.class, "安全监测", "产量监控");
		// The red label marks the meter that reads 0.
		assertEquals(Arrays.asList("620 t/h " + Color.BLUE, "0 t/h " + Color.RED), labels(aj));
	}

	@Test
	public void thematicMapTakesTheServersExtentAndTapShowsTheDevice() {
		AppDriver.main();
		Activity zt = map(GIS_Zt_Tmp.class, "矿图查询", "通风系统图");
		// The extent comes from the server, so its corners are compared within 1e-6.
		Envelope e = extent(mapView(zt));
		assertEquals(38402161.7935, e.getXMin(), 1e-6);
		assertEquals(3998105.8401, e.getYMax(), 1e-6);
		assertTrue(mapView(zt).getLayers()[0].getUrl().matches(MINE_MAP));
		// A point 50 map units off in x and y from the fan still falls within the identify
		// tolerance.
		Callout callout = tap(zt, 38403100.0 + 50, 3997650.0 - 50);
		assertNotNull(AppDriver.find(callout.getContent(), "设备名称： 局部通风机"));
	}

	@Test
	public void tapHitsOnlyLayerTwoOfThisMapWithinTheTolerance() {
		AppDriver.main();
		Activity zt = map(GIS_Zt_Tmp.class, "矿图查询", "通风系统图");
		// a 工作面 (layer 1) of this map and a 甲烷传感器 of another map sit here; 局部通风机 is 300 m off
		assertFalse(tap(zt, 38402800.0, 3997600.0).isShowing());
		// 避灾路线 holds no features
		AppDriver.main();
		assertFalse(tap(map(GIS_Zt_Tmp.class, "矿图查询", "避灾路线"), 38403100.0, 3997650.0).isShowing());
	}

	@Test
	public void overviewUsesTheSettingsExtentAndTapNamesTheMine() {
		AppDriver.main();
		// The overview has no list entry; clicking the row opens it directly.
		Activity overview = map(GISMainActivity.class, "煤矿概况", null);
		Envelope e = extent(mapView(overview));
		assertEquals(38380000, e.getXMin(), 1e-6);
		assertEquals(4010000, e.getYMax(), 1e-6);
		Callout callout = tap(overview, 38391000.0, 4002000.0);
		assertNotNull(AppDriver.find(callout.getContent(), "红星煤矿"));
		assertNotNull(AppDriver.find(callout.getContent(), "井下人数 :"));
	}

	@Test
	public void mineWithoutGisDataSaysSoAndLeavesNoSpinner() {
		Map<String, String> mine = GisServices.mine;
		// Without mine data each of the three maps must warn the user and add no layers.
		GisServices.mine = null;
		try {
			for (Object[] s : MAPS) {
				AppDriver.main();
				ShadowToast.reset();
				Activity screen = map(((Class<?>) s[0]).asSubclass(Activity.class), (String) s[1], (String) s[2]);
				assertEquals("没有该矿GIS数据", ShadowToast.getTextOfLatestToast());
				assertEquals(0, mapView(screen).getLayers().length);
				// the 加载中... spinner is gone
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			GisServices.mine = mine;
		}
	}

	@Test
	public void mapsLoadWhileTheServerIsSlow() {
		for (Object[] s : MAPS) {
			AppDriver.main();
			// staysFree wraps the entry click itself, because that click starts the request for
			// the mine's map.
			assertTrue((String) s[2], AppDriver.staysFree(entry((String) s[1], (String) s[2])));
			// Once the slow answer arrives, the map layer still gets the mine's address.
			assertTrue(mapView(current(GISActivityWrapper.group)).getLayers()[0].getUrl().matches(MINE_MAP));
		}
	}

	@Test
	public void refusedMapRequestLeavesNoSpinner() {
		for (Object[] s : MAPS) {
			AppDriver.main();
			// With requests refused, each map shows the server's message and closes its progress
			// dialog.
			AppDriver.refuseRequests();
			map(((Class<?>) s[0]).asSubclass(Activity.class), (String) s[1], (String) s[2]);
			assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void mapServiceAddressWithoutAPortTakesTheSetHost() throws Exception {
		MesServer.startConfigured();
		Map<String, String> mine = GisServices.mine;
		// The map is copied so the shared original keeps its address, and the finally block puts
		// it back.
		GisServices.mine = new LinkedHashMap<String, String>(mine);
		GisServices.mine.put("MAPSERVERALL", "http://10.0.0.9/arcgis/rest/services/mine/MapServer");
		try {
			for (Object[] s : MAPS) {
				AppDriver.main();
				Activity screen = map(((Class<?>) s[0]).asSubclass(Activity.class), (String) s[1], (String) s[2]);
				assertEquals("http://127.0.0.1/arcgis/rest/services/mine/MapServer", mapView(screen).getLayers()[0].getUrl());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			GisServices.mine = mine;
		}
	}

	/** On the 导航 tab: the row, then the list entry (if any); the screen shown once loaded. */
	static Activity map(Class<? extends Activity> type, String row, String entry) {
		// entry is null for a row that opens its map directly.
		View item = entry(row, entry);
		if (item != null)
			item.performClick();
		Activity screen = current(GISActivityWrapper.group);
		assertTrue(type.isInstance(screen));
		View root = screen.getWindow().getDecorView();
		// Fixed sizes give the MapView a real area for toScreenPoint and the extent.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 700);
		// With 0 graphics settle never returns early, so it runs all ten rounds.
		settle(screen, 0);
		return screen;
	}

	/** On the 导航 tab: the row; then a view whose click opens the list entry (null: none). */
	private static View entry(String row, String entry) {
		// The tab is clicked through MainActivity's static radio group, so this works from
		// whatever screen is showing.
		MainActivity.radioGroup.findViewById(R.id.radio_button2).performClick();
		AppDriver.click(current(GISActivityWrapper.group), row);
		if (entry == null)
			return null;
		final ListView list = (ListView) current(GISActivityWrapper.group).findViewById(R.id.gis_zhaunti_list);
		// entry must be in the list: indexOf gives -1 otherwise, and getView would fail.
		final int i = rows(current(GISActivityWrapper.group)).indexOf(entry);
		View item = list.getAdapter().getView(i, null, list);
		// The view built by the adapter gets a listener that sends the list's item click, so
		// callers can click it directly or hand it to staysFree.
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				list.performItemClick(v, i, i);
			}
		});
		return item;
	}

	static List<String> rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.gis_zhaunti_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++)
			out.add((String) ((Map<?, ?>) view.getItemAtPosition(i)).get("name"));
		return out;
	}

	static String title(MainActivity main) {
		return text(main, R.id.main_title_text);
	}

	static MapView mapView(Activity screen) {
		return (MapView) screen.findViewById(R.id.map);
	}

	static Envelope extent(MapView map) {
		Envelope e = new Envelope();
		map.getExtent().queryEnvelope(e);
		return e;
	}

	static GraphicsLayer graphics(Activity screen) {
		// The first graphics layer is used, or null when the screen has added none.
		for (Layer layer : mapView(screen).getLayers())
			if (layer instanceof GraphicsLayer)
				return (GraphicsLayer) layer;
		return null;
	}

	/** "text colour" of each label, once the query has drawn them. */
	static List<String> labels(Activity screen) {
		// Waits for at least one graphic; each label is returned as its text, a space and its
		// colour as an int.
		settle(screen, 1);
		List<String> out = new ArrayList<String>();
		GraphicsLayer gl = graphics(screen);
		for (int id : gl.getGraphicIDs()) {
			TextSymbol s = (TextSymbol) gl.getGraphic(id).getSymbol();
			out.add(s.getText() + " " + s.getColor());
		}
		return out;
	}

	static int size(Activity screen) {
		GraphicsLayer gl = graphics(screen);
		// Reads only the first graphic, so the screen must already hold one.
		return ((TextSymbol) gl.getGraphic(gl.getGraphicIDs()[0]).getSymbol()).getSize();
	}

	static void zoom(Activity screen, String button) {
		View zoom = screen.findViewById(R.id.controlTool);
		// The zoom buttons are found by the platform's resource id of that name inside
		// controlTool.
		zoom.findViewById(Resources.getSystem().getIdentifier(button, "id", "android")).performClick();
		settle(screen, 1);
	}

	/** Taps the map at this map point; its callout once the identify has answered. */
	static Callout tap(Activity screen, double x, double y) {
		MapView map = mapView(screen);
		// Needs the layout from map(), or the screen point has no meaning.
		Point p = map.toScreenPoint(new Point(x, y));
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) p.getX(), (float) p.getY(), 0));
		// The identify answers in the background, so up to ten settle rounds are tried; the
		// callout is returned even if it never showed.
		for (int i = 0; i < 10 && !map.getCallout().isShowing(); i++)
			AppDriver.settle();
		return map.getCallout();
	}

	/** Lets the requests and map tasks finish: at least the given graphics count reached, or a while. */
	static void settle(Activity screen, int graphics) {
		for (int i = 0; i < 10; i++) {
			AppDriver.settle();
			GraphicsLayer gl = graphics(screen);
			// The early return needs a layer with enough graphics and i > 1, so at least three
			// rounds always run.
			if (graphics > 0 && gl != null && gl.getGraphicIDs().length >= graphics && i > 1)
				return;
		}
	}
}
