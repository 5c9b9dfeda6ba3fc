/* 替身服务器的服务: 登录与通知通告 (service 1234567890), from the notices held here. */
package messerver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CoreServices {
	/** 通知通告: 标题, 发布单位, 发布日期 (days before today), 内容, 发布人, 状态 */
	static final Object[][] NOTICES = {
		{ "关于做好年末安全生产工作的通知", "安全监察处", 0, "各区队加强顶板、瓦斯管理, 严格执行交接班制度。", "王建国", "已发布" },
		{ "综采一队检修计划调整", "生产技术科", 1, "检修时间调整为每周四夜班。", "李明", "已发布" },
		{ "本月安全例会通知", "调度室", 3, "周五 14:00 在三楼会议室召开安全例会。", "赵刚", "已发布" },
		{ "瓦斯抽采系统维护公告", "通风科", 6, "抽采泵站维护期间注意观察监测数据。", "孙强", "已归档" },
	};

	static void register(Map<String, MesServer.Service> services) {
		// 登录与通知通告共用一个服务: 验证用户后 (MesServer) 返回通知
		services.put("1234567890", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Object[] n : NOTICES) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_YEAR, -(Integer) n[2]);
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("text1", (String) n[0]);
					row.put("text2", (String) n[1]);
					row.put("text3", day.format(c.getTime()));
					row.put("text4", (String) n[3]);
					row.put("text5", (String) n[4]);
					row.put("text6", (String) n[5]);
					rows.add(row);
				}
				return rows;
			}
		});
	}
}
