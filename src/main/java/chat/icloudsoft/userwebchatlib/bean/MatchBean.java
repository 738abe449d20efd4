/*
 * Records one matched span by its start and end index, with a description and a drawable id;
 * toString prints all four fields on one line.
 */
package chat.icloudsoft.userwebchatlib.bean;

/**
 * 表情匹配Bean
 */

public class MatchBean {
    public int start;
    public int end;
    public String desc;
    public int drawable_id;

    @Override
    public String toString() {
        return "MatchBean{" +
                "start=" + start +
                ", end=" + end +
                ", desc='" + desc + '\'' +
                ", drawable_id=" + drawable_id +
                '}';
    }
}
