/*
 * Simulates a hanging strip of cloth as a 2D chain of MotionState nodes joined by fixed-length
 * Pose links. The first node is pinned and moves only with the player. build lays the chain out,
 * and updateFromPlayer nudges the pinned root each tick. step then pulls each free node along its
 * direction and restores every link to its rest length, working from the root downward. The tuning
 * values are static, so changing gravity or the follow factors affects every ClothPiece at once.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import net.minecraft.class_742;

import org.apache.logging.log4j.Logger;

@ProfileClass
public class ClothPiece {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ClothPiece");
    public static float DEFAULT_GRAVITY = 1.318f;
    public static float DEFAULT_FORWARD_DRAG = 0.215f;
    public static float DEFAULT_VERTICAL_FOLLOW = 0.119f;
    public static float DEFAULT_HORIZONTAL_FOLLOW = 0.020f;
    /**
     * Live tuning values start from the DEFAULT_ constants and are shared by all instances;
     * setGravity writes this static field, not per-piece state.
     */
    public static float gravity = DEFAULT_GRAVITY;
    public static float forwardDrag = DEFAULT_FORWARD_DRAG;
    public static float verticalFollow = DEFAULT_VERTICAL_FOLLOW;
    public static float horizontalFollow = DEFAULT_HORIZONTAL_FOLLOW;
    public static float swimSideFactor = 0.65f;
    private static float ROTATION_SENSITIVITY = 0.0045f;
    private final Vector2f2 solver = new Vector2f2();
    private MotionState[] nodes;
    private Pose[] joints;

    public ClothPiece(float length, int nodesCount) {
        build(length, nodesCount, 1.0f, 1.0f);
    }

    public ClothPiece(float length, int nodesCount, float stiffness) {
        build(length, nodesCount, stiffness, 1.0f);
    }

    public ClothPiece(float length, int nodesCount, float stiffness, float jointLengthCoefficient) {
        build(length, nodesCount, stiffness, jointLengthCoefficient);
    }

    private void build(float length, int nodesCount, float stiffness, float jointLengthCoefficient) {
        if (nodesCount <= 1) {
            logger.error("ClothPiece.java: Wrong constructor value");
            throw new AssertionError();
        }

        // Rest length per link: length 1.0, 5 nodes and coefficient 1.0 give 1.0 / 4 = 0.25.
        var jointLength = (length / (nodesCount - 1)) * jointLengthCoefficient;
        this.nodes = new MotionState[nodesCount];
        this.joints = new Pose[nodesCount - 1];

        var defaultDesiredAngle = 10;

        for (var ind = 0; ind < nodesCount; ind++) {
            this.nodes[ind] = new MotionState();
            this.nodes[ind].position.y = -jointLength * ind * (float)Math.cos(Math.toRadians(defaultDesiredAngle));

            this.nodes[ind].scale = stiffness;
            this.nodes[ind].setAngle(defaultDesiredAngle);

            if (ind == 0) {
                // Only node 0 is enabled, and step moves neither enabled nodes nor enabled
                // anchors, so it acts as the fixed root.
                nodes[0].enabled = true;
                nodes[0].setAngle(30f);
            } else {
                nodes[ind].position.x = nodes[ind - 1].position.x + (jointLength * (float)Math.sin(Math.toRadians(defaultDesiredAngle)));

                joints[ind - 1] = new Pose();

                // Link ind-1 runs from node ind-1 as target to node ind as anchor, so correcting
                // it moves the lower node.
                joints[ind - 1].targetPosition = nodes[ind - 1];
                joints[ind - 1].anchorPosition = nodes[ind];
                joints[ind - 1].scale = jointLength;
            }
        }
    }

    @ProfileMethod
    public void step(float deltaTime) {
        for (int ind = 0; ind < nodes.length; ind++) {
            MotionState node = nodes[ind];

            if (!node.enabled) {
                Vector2f2 desiredDirection = solver.setFrom(node.direction);

                desiredDirection.scaleSelf(gravity).scaleSelf(deltaTime).scaleSelf(node.scale);

                Vector2f2.add(desiredDirection, node.position, node.position);   // Gravity
            }
        }

        // Links are solved in a single root-to-tip pass, so each anchor is placed from a target
        // already corrected this step.
        for (Pose joint : joints) {
            Vector2f2 subtraction = solver.setXY(0f, 0f);

            try {
                Vector2f2.subtract(joint.anchorPosition.position, joint.targetPosition.position, subtraction);
                subtraction.normalize();   // Normalize vector from the (target corner) to the (anchor corner)
            } catch (IllegalStateException e) {
                // A link whose normalize throws IllegalStateException is left unchanged for this
                // step.
                continue;
            }

            if (!joint.anchorPosition.enabled) {
                // The anchor becomes target + unit direction * rest length, which restores the
                // length and keeps the link's angle.
                Vector2f2.add(joint.targetPosition.position, subtraction.scaleSelf(joint.scale), joint.anchorPosition.position);
            }
        }
    }

    @ProfileMethod
    public void updateFromPlayer(class_742 player) {
        float posX = (float) player.method_73189().field_1352;
        float prevPosX = player.field_6038;
        float posY = (float) player.method_73189().field_1351;
        float prevPosY = player.field_5971;
        float posZ = (float) player.method_73189().field_1350;
        float prevPosZ = player.field_5989;
        float rotation = player.field_6283;
        final boolean visuallySwimming = player.method_20232();

        Vector2f2 positionDiff = new Vector2f2(posX - prevPosX, posZ - prevPosZ);
        Vector2f2 view = new Vector2f2((float) Math.cos(Math.toRadians(rotation + 90)), (float) Math.sin(Math.toRadians(rotation + 90)));

        // Only a positive scalar, the dot product of movement and view divided by
        // view.getScaleY(), adds forward drag below.
        float scalar = Vector2f2.dot(view, positionDiff) / view.getScaleY();

        view.x *= scalar;
        view.y *= scalar;

        // Add drag along the player's forward direction using the precomputed scalar.
        if (scalar > 0.0F && !visuallySwimming) {
            nodes[0].position.x -= view.getScaleX() * forwardDrag;
        }

        if (!visuallySwimming) {
            // Follow the player's vertical movement.
            double yChange = posY - player.field_5971;
            nodes[0].position.y += (float) yChange * verticalFollow;
            nodes[0].position.x += yChange * horizontalFollow;
        } else {
            // A change of 20 in method_36455() gives 20*0.0045 = 0.09: the root drops 0.09 and,
            // since it is positive, shifts 0.09*0.65 = 0.0585 toward negative x.
            float rotChange = (player.method_36455() - lastYaw) * ROTATION_SENSITIVITY;
            nodes[0].position.y -= rotChange; // invert rotation force for swimming
            // lastYaw starts at 0 and is written only here, so the first swimming call compares
            // against the value saved by the previous swimming call.
            lastYaw = player.method_36455();

            if (rotChange > 0f) {
                nodes[0].position.x -= rotChange * swimSideFactor;
            }
        }
    }


    public void setDesiredAngle(float angle) {
        for (int ind = 0; ind < nodes.length; ind++) {
            // Every node, node 0 included, is set, which replaces the 30 degrees build gave the
            // root.
            nodes[ind].setAngle(angle);
        }
    }

    public MotionState[] getNodes() {
        // Returns the live array, so changes to its nodes change the simulation.
        return nodes;
    }

    public Pose[] getJoints() {
        return joints;
    }

    public float getGravity() {
        return gravity;
    }

    public void setGravity(float gravity) {
        ClothPiece.gravity = gravity;
    }

    private float lastYaw = 0f;
}
