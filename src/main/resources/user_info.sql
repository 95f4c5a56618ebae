-- The users of eurodb and KG (kg), as the app's SQL names them; depot and device are kept by the web service.
CREATE TABLE IF NOT EXISTS user_info (
    userid VARCHAR(50) PRIMARY KEY,
    username VARCHAR(100),
    pw VARCHAR(50),
    u_level VARCHAR(10),
    depot VARCHAR(10),
    device VARCHAR(100)
);
