package chat.icloudsoft.userwebchatlib.ui.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import chat.icloudsoft.userwebchatlib.bean.PropertyBean;

/**
 * The type of the "params" extra: a JSON list of PropertyBean.
 */
class PropertyListTypeToken extends TypeToken<List<PropertyBean>> {
    PropertyListTypeToken(SessionDetailsActivity activity) {
    }
}
