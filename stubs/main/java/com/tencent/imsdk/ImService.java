// Stand-in for the Tencent IM SDK (native, and an IM service): the service's server-side API, as
// the app's own server uses it to make groups, add members, read a group's members and send a
// message in a user's name. The app's server stand-in may run outside the app's class loader (the
// start runs the app under Robolectric's), so the API is published as a plain
// java.util.function.Function in the system properties under "imsdk.service": a command with its
// arguments in, a list out (null: no such group).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

final class ImService {
    private ImService() {
    }

    static void publish() {
        Function<List<String>, List<String>> api = ImService::call;
        System.getProperties().put("imsdk.service", api);
    }

    /**
     * create_group id name owner · add_group_member id member... · get_group_member id ·
     * send_c2c from to desc ext (a custom message; ext is the text of its bytes).
     */
    static List<String> call(List<String> c) {
        TIMGroupManager groups = TIMGroupManager.getInstance();
        List<String> done = new ArrayList<>();
        switch (c.get(0)) {
            case "create_group":
                return groups.create(c.get(1), c.get(2), c.get(3)) ? done : null;
            case "add_group_member":
                return groups.add(c.get(1), c.subList(2, c.size())) ? done : null;
            case "get_group_member":
                return groups.members(c.get(1));
            case "send_c2c": {
                String from = c.get(1), to = c.get(2);
                TIMCustomElem elem = new TIMCustomElem();
                elem.setDesc(c.get(3));
                elem.setExt(c.get(4).getBytes());
                TIMMessage msg = new TIMMessage();
                msg.addElement(elem);
                msg.sender = from;
                msg.status = TIMMessageStatus.SendSucc;
                TIMManager.getInstance().conversation(to, TIMConversationType.C2C, from).receive(msg.copyFor(from));
                TIMManager.getInstance().conversation(from, TIMConversationType.C2C, to).store(msg);
                return done;
            }
            default:
                throw new IllegalArgumentException("imsdk.service: unknown command " + c.get(0));
        }
    }
}
