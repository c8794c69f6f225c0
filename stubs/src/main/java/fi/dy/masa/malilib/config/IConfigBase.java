// Stand-in for MaLiLib's IConfigBase: a named option that reads and writes its JSON value.
package fi.dy.masa.malilib.config;

import com.google.gson.JsonElement;

public interface IConfigBase {
    String getName();

    default String getTranslatedName() {
        return this.getName();
    }

    void setValueFromJsonElement(JsonElement element);

    JsonElement getAsJsonElement();
}
