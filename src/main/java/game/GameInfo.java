/*
 * Holds the game's shared static state: the current mode plus the text tables (help pages, stage
 * names, tips, course info and info lines) that other code reads. Modes 2, 3 and 4 count as
 * in-game, both in isInGame and in updateInfoLines. startGame sets the mode and then rebuilds
 * infoLines, because updateInfoLines picks its text from whatever mode is current. The class
 * cannot be instantiated, so every member is reached statically.
 */
package game;

public class GameInfo {
	
	//当前游戏状态
	public static byte mode; 
	
	public static String versionTag = "XX";
	
	public static boolean caseFlag = false;
	public static boolean hasSound = false;
	public static boolean useBackBuffer = false; 
	public static boolean longFlag = false;
	
	//是否在游戏中（状态2、3、4）
	public static boolean isInGame() {
		// These are the same three modes that share one info block in updateInfoLines.
		return mode == 2 || mode == 3 
		|| mode == 4;
	}
	
	//版本与开发商信息
	public static String[] infoLines = new String[0];

	//游戏介绍
	public static String[][] helpTexts = {
			{"\\y2【游戏描述】",
			 "\\y1游戏讲述的是主人公被命运选中，来到了跟现实世界平行的梦界。梦界中一些邪恶的力量逐渐苏醒，威胁到了善良的梦境人民的安全，并且维持梦界存在的珍奇异宝频频告失，梦界风波骤起，岌岌可危，我们的主人公需要解决各种各样的谜题和困境，帮助恢复梦界生活的和平与安宁……",			 
			 },
			 {"\\y2【使用规则】",
			  "\\y1使用\\y2数字键盘\\y1或\\y2导航键盘\\y1进行游戏操作，根据屏幕中出现的\\y2按键提示\\y1进行游戏。"},
			  {"\\y2【声音说明】",
			  "\\y1本游戏无声音"},
			  {"\\y2【菜单操作】",
			   "\\y22：\\y1向上移动选项",
			   "\\y28：\\y1向下移动选项",
			   "\\y24：\\y1向左移动选项",
			   "\\y26：\\y1向右移动选项",
			   "\\y25：\\y1确定当前选项",
			   "\\y2左软键：\\y1确定",
			   "\\y2右软键：\\y1返回",
			    },
			   {"\\y2【游戏说明】","\\y3药剂提炼","\\y2游戏规则",
				"\\y1在城堡中的炼金房中通过扭转正确的管道，将管道连通后，点击正确的阀门，融合成正确的药剂完成游戏。",
				"\\y2操作方法",
				"\\y1导航键或数字键2、4、6、8进行方向选择。",
				"\\y1确定键或数字键5键进行确认、翻转。"},
				   {"\\y2【游戏说明】","\\y3希望之途","\\y2游戏规则",
					"\\y1在草原中奔跑行进。躲避各种机关，并收集正确的石像完成游戏。",
					"\\y2操作方法",
					"\\y1导航键上下或数字键2|8进行操作。",
					"\\y1确定键或数字键5键使用时间静止技能。"},
					   {"\\y2【游戏说明】","\\y3泉眼解围","\\y2游戏规则",
						"\\y1泉水森林中的泉眼被野兽们守护，将水果投射到泉眼中，喂饱守护的野兽，完成游戏。",
						"\\y2操作方法",
						"\\y2选择答案阶段",
						"\\y1导航键上下左右或数字键2、4、6、8进行选择。",
						"\\y2投射阶段",
						"\\y1导航键中间键或数字键5键使水果上升。"},
					   {"\\y2【其它操作】","\\y2左软键：\\y1菜单"}
	};
	
	public static String[] endText = {"\\y1游戏结束"};

	//关卡编号：{组, 场次}，与关卡名称一一对应
	public static final byte[][] levelGrid = {
		{1, 1}, {2, 1}, {3, 1}, {3, 2}, {3, 3}, {3, 4},
		{4, 1}, {4, 2}, {4, 3}, {4, 4}, {4, 5}, {5, 1},
		{5, 2}, {5, 3}, {5, 4}, {5, 5}, {6, 1}, {6, 2},
		{6, 3}, {6, 4}, {6, 5}, {6, 6}, {7, 1}, {8, 1},
		{9, 1}, {10, 1}
	};
	
	//关卡名称
	public static final String[][] stageNames = {
		{"影视基地北区"}, {"影视基地南区"}, {
			"精武门第一场", "精武门第二场", 
			"精武门第三场", "精武门终场"}, {
			"猛龙过江第一场", "猛龙过江第二场", 
			"猛龙过江第三场", "猛龙过江第四场", 
			"猛龙过江终场"}, {
			"死亡游戏第一场", "死亡游戏第二场", 
			"死亡游戏第三场", "死亡游戏第四场", 
			"死亡游戏终场"}, {
			"活动中心一层", "活动中心二层", "活动中心三层",
			"活动中心四层","活动中心五层","活动中心顶层"},
			{"拍摄开始"},{"拍摄开始"},{"拍摄开始"},{"拍摄开始"}
	};
	
		
	
	//课程信息
	public static String[][] courseInfo = {
		{
			"\\y2游戏类型",
			"\\y1学校教育类",
			"",
			"\\y2教育内容",
			"\\y1本游戏讲述的是主角和两个伙伴共同努力，拯救梦界的故事，目的是为了让小朋友们在欢快的游戏中学习小学二年级的数学知识。",
			"",
			"\\y2学科",
			"\\y1数学",
			"",
			"\\y2所属学科知识点",
			"\\y1认识乘法、认识除法、乘法口诀、口诀求商",
			"",
			"\\y2适用人群",
			"\\y17-10岁小学生群体",

		}
	};
	
	
	/**
	 * Rows have different lengths, so callers must bound indexes per row rather than by the first
	 * row's size.
	 */
	public static final String[][] tips = {
		{
		"小朋友们需要掌握有关乘法的知识才能更加顺畅的进行游戏哦！",
		"小朋友们需要掌握有关除法的知识才能更加顺畅的进行游戏哦！",		
		"神秘城是一座古老的城市，无尽的岁月铸就了伟大的文明。",
		"起风草原上的石像据说是上古时代遗留的神物。",
		"泉水森林中的泉水纯洁冰清、一尘不染。那是爱之女神精神力量的凝聚产物。",
		"冒险是一项很消耗体力的活动，所以一个星期进行不超过两个小时的冒险为宜。",
		},
		{"神奇的道具会给你更多的帮助。",
		"努力收集奖励的小钻石才能让分数变得更高哦。",
		"时间紧迫，有时你需要收集小钟表才能让自己完成任务。",
		"计算时一定要认真哦。",	
		},
		{
		"奔跑时按下5键可以使用时间静止停在半空中哦。",
		"遇到危险要善于使用时间静止技能。",
		"要小心地上生长的荆棘。",	
		"要小心埋在土里的被邪恶魔法控制的荆棘条。它们会突然冲破土壤伤害你。",	
		},
		{
		"我们想要获得泉水就必须将守护在喷泉旁白的野兽引走。",
		"小心天上飞着的魔法乌云，它们会毁灭扔出去的水果。",
		"强力的弹射装置会将水果射向空中。",
		"水果在空中飞行的时候你可以按下5键或者导航键中间键可以控制它的飞行轨迹。",
		"发射时要快速选择出正确的答案！",
		"水果落在喷泉的中心位置时，得分最高！",
		}
	
	};
	
	
	public static void startGame() {
		// The mode must be set before updateInfoLines runs, or the lines would be built for the
		// previous mode.
		mode = 2;
		updateInfoLines();
	}
	
	//按当前状态更新版本与开发商信息	
	public static void updateInfoLines() {
		// Modes 1 and 8 leave infoLines as it was, which is the empty array if nothing has set it
		// yet.
		switch (mode) {
		case 1:
			break;
		case 8:
			break;
		case 2:
		case 3:
		case 4:
			infoLines = new String[] { "\\y1童梦探险之白云城（上）",
					"\\y2版本号",
					"\\y11.0.0",
					"", 
					"\\y2开发商",
					"\\y1示例网络", 
					"星辰互动",					
					"", 
					"\\y2客服联系人", 
					"\\y1张三",
					"\\y2电话", 
					"\\y14005550123", 
					"\\y2email", 
					"\\y1service@network.example"};			
			break;
		default:
			// Covers mode 0 and every mode not listed above.
			infoLines = new String[] { 
					"\\y2游戏名称",
					"\\y1童梦探险之白云城（上）",
					"\\y2版本号", 
					"\\y11.0.0", "",
					"\\y2开发商",
					"\\y1星辰互动" ,
					"工作室",
					"", 
					"\\y2客服电话", 
					"\\y1010-55501234", 
					"", 
					"\\y2更多详情请访问",
					"\\y1www.xingchen.example",
					"",
					"\\y2精彩手游，尽在星辰"
			};
			break;
		}
	}

	/**
	 * A private constructor keeps the class from being instantiated.
	 */
	private GameInfo() {
	}

}
