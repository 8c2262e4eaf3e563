package com.velravo.lrls.model;

/**
 * Title and text shown for each pair of quiz answers; the name ends with the two answers,
 * e.g. ChooseAB is first answer A, second answer B.
 */
public class LabelAnswer {
    public static final String ChooseAATitle = "热血摇滚派";
    public static final String ChooseAA = "你热爱节奏强烈、充满力量的音乐，激昂的旋律总能点燃你的一天。";
    public static final String ChooseABTitle = "流行达人";
    public static final String ChooseAB = "你紧跟潮流，最新最热的流行歌曲总少不了你的收藏。";
    public static final String ChooseACTitle = "电音玩家";
    public static final String ChooseAC = "动感的电子节拍让你停不下来，你享受音乐带来的律动与自由。";
    public static final String ChooseBATitle = "民谣诗人";
    public static final String ChooseBA = "你偏爱简单真挚的旋律，一把吉他、一段故事就能打动你。";
    public static final String ChooseBBTitle = "抒情浪漫派";
    public static final String ChooseBB = "温柔深情的歌声最懂你的心，你习惯用音乐安放自己的情绪。";
    public static final String ChooseBCTitle = "古风雅士";
    public static final String ChooseBC = "婉转悠扬的古风曲调让你着迷，你在旋律里寻找诗意与从容。";
    public static final String ChooseCATitle = "说唱先锋";
    public static final String ChooseCA = "你个性鲜明、敢说敢做，犀利的说唱是你表达态度的方式。";
    public static final String ChooseCBTitle = "轻音乐爱好者";
    public static final String ChooseCB = "你喜欢安静舒缓的纯音乐，在平和的旋律中享受独处的时光。";
    public static final String ChooseCCTitle = "经典怀旧派";
    public static final String ChooseCC = "你钟情于经久不衰的老歌，每一首经典都承载着你的回忆。";
}
